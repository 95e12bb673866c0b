/*
 * Shows the result of a finished trail: the correct and total task counts, the elapsed time, and
 * up to three stars based on the percentage score. Every figure comes from the locally stored
 * trail structure, which is read once in onCreate. Leaving through the done button or the back key
 * opens the leaderboard for the stored trail and closes this screen.
 */
package com.talrovia.tsrmta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.domain.StructureTrail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

public class TrailEventScoreActivity extends Activity {

	private ImageView imgStar2;
	private ImageView imgStar3;
	private TextView textCorrectCount;
	private TextView textTotalCount;
	private TextView textTimeSpent;
	private ImageButton btnDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trail_event_score);

		imgStar2 = (ImageView) findViewById(R.id.iv_star2);
		imgStar3 = (ImageView) findViewById(R.id.iv_star3);
		textCorrectCount = (TextView) findViewById(R.id.tv_correct_count);
		textTotalCount = (TextView) findViewById(R.id.tv_total_count);
		textTimeSpent = (TextView) findViewById(R.id.tv_time_escaped);
		btnDone = (ImageButton) findViewById(R.id.btn_done);

		StructureTrail structureTrail = null;
		try {
			structureTrail = IOUtils.getCurTrailStruct(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String startTimeStr = structureTrail.getStartTime();
		String endTimeStr = structureTrail.getEndTime();

		// The timestamps are ISO 8601 style with two fraction digits and a literal Z. Both ends
		// are parsed with the same formatter and zone, so their difference does not depend on
		// which zone is chosen.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC+0"));
		Date startTime = null;
		Date endTime = null;

		try {
			startTime = format.parse(startTimeStr);
			endTime = format.parse(endTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long cmp = endTime.getTime() - startTime.getTime();
		// Integer division drops the leftover milliseconds; for example, 125500 ms becomes 125
		// seconds.
		long secondsDifferent = cmp / 1000;

		String elapsedTimeStr = Utils.secondsToTime(secondsDifferent, false);

		int correctCount, totalCount, score;
		correctCount = structureTrail.getAchivedTaskCount();
		totalCount = structureTrail.getTotalTaskCount();

		// Multiplying before dividing gives an integer percentage, so 7 of 10 gives 70 and 2 of 3
		// gives 66.
		score = correctCount * 100 / totalCount;
		// Both thresholds are strict. A score of 70 earns the second star but not the third, and
		// 71 or more earns both. Any star left unchanged keeps the image set in the layout.
		if (score > 50) {
			imgStar2.setImageResource(R.drawable.trail_starts_01);
		}
		if (score > 70) {
			imgStar3.setImageResource(R.drawable.trail_starts_01);
		}

		textTotalCount.setText(" / " + totalCount);
		textCorrectCount.setText("" + correctCount);
		textTimeSpent.setText(elapsedTimeStr);

		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, LeaderBoardActivity.class);
		// The trail id comes from the stored current-trail JSON, not from this activity's intent.
		String jsonTrail = IOUtils.getCurTrail(this);

		intent.putExtra("trailId", JsonUtils.convertJson2Trail(jsonTrail)
				.getTrail_id());
		intent.putExtra("specifyUser", true);

		startActivity(intent);
		// Finishing right after starting the leaderboard means back from there does not return to
		// this score screen.
		finish();
	}

}
