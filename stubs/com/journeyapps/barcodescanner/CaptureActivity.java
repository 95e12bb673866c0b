package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Stand-in for the embedded ZXing scanner's CaptureActivity, which the app's ScanQRCodeActivity
 * extends (started by TaskArActivity through IntentIntegrator): there is no camera here, so it
 * cannot scan. It shows the prompt on a plain screen and, on a tap or back, finishes with
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra(IntentIntegrator.PROMPT_MESSAGE));
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(text);
	}
}
