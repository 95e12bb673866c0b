package com.talrovia.tsrmta.Utlis;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows total device network throughput, sent plus received, in a TextView once a second. A single
 * shared instance posts itself to a static Handler.
 */
public class SpeedTracker implements Runnable {

	private static final Handler h = new Handler();
	private static final SpeedTracker INSTANCE = new SpeedTracker();
	private static final DecimalFormat df = new DecimalFormat("0.00");
	private TextView tv = null;
	private int count = 0;
	private long holder = 0;

	private SpeedTracker() {
	}

	public static SpeedTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Posting after removeCallbacks keeps exactly one pending run, even when called repeatedly.
	 */
	public void onResume(TextView tv, Context applicationContext) {
		this.tv = tv;
		
		this.tv.setTypeface(FontUtils.getTypeface(applicationContext));

		count = 0;
		h.removeCallbacks(this);
		h.post(this);
	}

	public void onPause() {
		tv = null;
	}

	@Override
	public void run() {
		// After onPause the loop runs three more times without a view and then stops. The count
		// goes 1 and 2 (reposted), then 3 (not reposted).
		if (tv != null) {
			updateSpeed(tv);
			count = 0;
		} else {
			count++;
		}

		if (count < 3)
			h.postDelayed(this, 1000);
	}

	private void updateSpeed(TextView tv) {
		// A holder of 0 means no baseline yet, so the first tick only records the byte total.
		// Because holder survives pauses, the first reading after a resume covers all the time
		// since the last sample.
		if (holder == 0) {
			holder = TrafficStats.getTotalTxBytes()
					+ TrafficStats.getTotalRxBytes();
		} else {
			float speed = (float) (TrafficStats.getTotalTxBytes()
					+ TrafficStats.getTotalRxBytes() - holder);

			// The value is the byte difference over roughly one second. Values above 1E06 use
			// MBps, others kBps; for example, 2048 bytes shows "2.00 kBps".
			tv.setText(speed > 1E06F ? df.format(speed / 1.048578E06F)
					+ " MBps" : df.format(speed / 1024.0F) + " kBps");

			holder = TrafficStats.getTotalTxBytes()
					+ TrafficStats.getTotalRxBytes();
		}

	}
}
