/*
 * Base screen for the trail activities. It paints a shared background onto the view with id root,
 * carries an offline flag from each screen into every screen it opens, and maps a hotspot task to
 * the activity that plays it. gotoNext walks a TaskSelectService by sequence number. Once no task
 * follows, it updates the locally stored trail when offline, then reports the hotspot as
 * accomplished on a worker thread before opening the leaderboard or the hotspot list. Subclasses
 * can opt out of the background and opt into a reminder notification that is posted when the user
 * leaves and cancelled on resume.
 */
package com.talrovia.tsrmta.Utlis;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.talrovia.tsrmta.HotspotLeaderBoardActivity;
import com.talrovia.tsrmta.HotspotListActivity;
import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.TaskArActivity;
import com.talrovia.tsrmta.TaskArticleActivity;
import com.talrovia.tsrmta.TaskListenAudioActivity;
import com.talrovia.tsrmta.TaskQuizEssayActivity;
import com.talrovia.tsrmta.TaskQuizFIBActivity;
import com.talrovia.tsrmta.TaskQuizMCQActivity;
import com.talrovia.tsrmta.TaskQuizSAActivity;
import com.talrovia.tsrmta.TaskUploadPhotoActivity;
import com.talrovia.tsrmta.TaskUploadVideoActivity;
import com.talrovia.tsrmta.TaskWatchVideoActivity;
import com.talrovia.tsrmta.TaskWebPageActivity;
import com.talrovia.tsrmta.db.LocalDBHelper;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.StructureHotspot;
import com.talrovia.tsrmta.domain.StructureTrail;
import com.talrovia.tsrmta.domain.TaskSubType;
import com.talrovia.tsrmta.domain.TaskType;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	/**
	 * Created in onStart only when the background is changed; onStop and onDestroy use it under
	 * the same flag.
	 */
	private ImageUtils imageUtils;

	/**
	 * Read in onStart, onStop and onDestroy, so donotChgBG must be called before onStart, for
	 * example in onCreate; flipping it after onStart would skip releasing the drawable that was
	 * already set.
	 */
	private boolean shouldChangeBackground = true;

	/**
	 * Set by needNotification() and cleared by every startActivity call; onUserLeaveHint posts the
	 * reminder only while it is true.
	 */
	private boolean needNotification = false;

	/**
	 * The same id posts the reminder in onUserLeaveHint and cancels it in onResume, so the two
	 * must match.
	 */
	private final int NOTI_ID = 123321;

	/**
	 * Extra key under which startActivity passes the offline value from screen to screen.
	 */
	public static String FLAG_AS_OFFINE = "offline";

	protected void donotChgBG() {
		this.shouldChangeBackground = false;
	}

	protected void needNotification() {
		this.needNotification = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (shouldChangeBackground) {
			imageUtils = new ImageUtils();
			try {
				// A layout without a view with id root makes findViewById return null; the
				// resulting NullPointerException is caught and shown as a toast instead of
				// crashing onStart.
				findViewById(R.id.root).setBackgroundDrawable(
						imageUtils.getDrawable(this));
			} catch (NullPointerException e) {
				Toast.makeText(this, "R.id.root not found", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (shouldChangeBackground) {
			imageUtils.releaseDrawable();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shouldChangeBackground) {
			imageUtils.releaseDrawable();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Launching another screen clears the reminder flag, so this screen no longer posts the
		// trail reminder when the user later leaves it.
		needNotification = false;
		if (HttpSend.isOffline(getIntent().getExtras())
				|| HttpSend.isOffline(intent.getExtras())) {
			// The current screen's offline value wins, and the new intent's own value is used only
			// when the current intent has none. Writing it back keeps the flag on every screen of
			// the chain, including task screens opened by selectTaskActivity and the lists opened
			// after a hotspot ends.
			String offline = getIntent().getStringExtra(FLAG_AS_OFFINE) == null ? intent
					.getStringExtra(FLAG_AS_OFFINE) : getIntent()
					.getStringExtra(FLAG_AS_OFFINE);
			Log.wtf("BA", "is offline");
			intent.putExtra(FLAG_AS_OFFINE, offline);
		} else {
			Log.wtf("BA", "is not offline");
		}
		super.startActivity(intent);
	}

	/**
	 * Maps a task's type and sub type to the activity that plays it. An unknown type or sub type
	 * leaves intent null, and nothing is opened.
	 */
	protected void selectTaskActivity(HotSpotTask task, int sequence,
			TaskSelectService tss) {
		Intent intent = null;
		String type = task.getTask_type();
		String subType = task.getTask_sub_type();
		if (TaskType.Article.getType().equals(type)) {
			intent = new Intent(this, TaskArticleActivity.class);
		} else if (TaskType.Listen_Audio.getType().equals(type)) {
			intent = new Intent(this, TaskListenAudioActivity.class);
		} else if (TaskType.Quiz.getType().equals(type)) {
			if (TaskSubType.Essay.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizEssayActivity.class);
			} else if (TaskSubType.FIB.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizFIBActivity.class);
			} else if (TaskSubType.MCQ_Multiple.getSubType().equals(subType)) {
				// Single and multiple choice quizzes share one screen.
				intent = new Intent(this, TaskQuizMCQActivity.class);
			} else if (TaskSubType.MCQ_Single.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizMCQActivity.class);
			} else if (TaskSubType.SA.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizSAActivity.class);
			}
		} else if (TaskType.Scan_AR_Card.getType().equals(type)
				|| TaskType.ThreeD_AR.getType().equals(type)) {
			intent = new Intent(this, TaskArActivity.class);
		} else if (TaskType.Upload_Media.getType().equals(type)) {
			if (TaskSubType.Photo.getSubType().equals(subType)) {
				intent = new Intent(this, TaskUploadPhotoActivity.class);
			} else if (TaskSubType.Video.getSubType().equals(subType)) {
				intent = new Intent(this, TaskUploadVideoActivity.class);
			}
		} else if (TaskType.Watch_Video.getType().equals(type)) {
			intent = new Intent(this, TaskWatchVideoActivity.class);
		} else if (TaskType.Webpage.getType().equals(type)) {
			intent = new Intent(this, TaskWebPageActivity.class);
		}
		// A type or subtype that no screen plays opens nothing.
		if (intent == null) {
			return;
		}
		intent.putExtra(Global.TASK, task);
		intent.putExtra(Global.SEQUENCE, sequence);
		intent.putExtra(Global.TASKSELECTSERVICE, tss);
		startActivity(intent);
	}

	protected void gotoNext(TaskSelectService tss, int sequence) {
		// A non-null task at sequence + 1 means the hotspot has more tasks. For example, from
		// sequence 2 the next screen plays getTask(3) if it exists; if it is null, the hotspot is
		// closed instead.
		if (tss.getTask(sequence + 1) != null) {
			HotSpotTask nextTask = tss.getTask(sequence + 1);
			selectTaskActivity(nextTask, sequence + 1, tss);
		} else {

			if (HttpSend.isOffline(getIntent().getExtras())) {
				Log.v("BA", "oi htis is offline");
				LocalDBHelper dbHelper = LocalDBHelper.getInstance(this);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// The LIKE pattern matches every stored trail whose JSON text contains the hotspot
				// id anywhere, so each such row is read and rewritten.
				Cursor data = db.rawQuery("select * from Trails where Trail_Data like ?",
						new String[] { "%" + tss.getHotspotId() + "%" });
				Log.wtf("sdfjshsjf BA ", "lejnkv" + data.getCount());
				while (data.moveToNext()) {
					JSONObject localTrail;
					try {
						localTrail = new JSONObject(data.getString(data
								.getColumnIndex("Trail_Data")));
						// The stored trail keeps the hotspot list reply under hotspots, with the
						// hotspot array under a second hotspots key, as DownloadService saves it.
						JSONObject localHotspot = localTrail
								.getJSONObject("hotspots");
						int size = localHotspot.getJSONArray("hotspots")
								.length();
						JSONArray hotspots = localHotspot
								.getJSONArray("hotspots");
						String currentHS = tss.getHotspotId();
						for (int i = 0; i < size; i++) {
							String jobj = hotspots.getJSONObject(i)
									.toString();
							// Matching is a substring test on each hotspot's whole JSON text, not
							// a comparison of its id field.
							if (jobj.contains(currentHS)) {
								Log.wtf("playmode",
										"this is it: "
												+ localTrail
														.getInt("trail_play_mode"));
								// Cases 1 and 2 have no break and fall into case 3, so they unlock
								// the next hotspot and then mark the current one 302; mode 3 only
								// marks the current one. Example: mode 1, three hotspots, match at
								// index 1 with status 301: index 2 becomes 301 and index 1 becomes
								// 302. A match at the last index changes only its own status.
								switch (localTrail
										.getInt("trail_play_mode")) {
								case 1:
								case 2:
									// unlock the following hotspot
									if (hotspots.getJSONObject(i).getInt(
											"hotspot_status") != 302) {
										if (i + 1 < size) {
											Log.v("BA",
													"oi change the next one liao");
											localTrail
													.getJSONObject(
															"hotspots")
													.getJSONArray("hotspots")
													.getJSONObject(i + 1)
													.put("hotspot_status",
															301);
										}
									}

								case 3:
									localTrail
											.getJSONObject(
													"hotspots")
											.getJSONArray("hotspots")
											.getJSONObject(i)
											.put("hotspot_status", 302);
									break;
								default:
									break;
								}
							}
						}
						// Each row read is written back under its trail id whether or not a
						// hotspot matched; a JSONException skips only that row's write.
						dbHelper.insertTrail(localTrail.getString("trail_id"),
								localTrail.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				data.close();
				db.close();
			}
			try {
				// Runs both online and offline, after any local update.
				this.accomplishHotspot(tss.getHotspotId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void accomplishHotspot(final String hotspotId) throws JSONException {
		// The end time is taken on the calling thread before the network work starts. getTimeZone
		// returns GMT for an id it does not know, so the time is formatted at offset zero either
		// way.
		SimpleDateFormat mDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC+0"));
		final String timeEnd = mDateFormat.format(new Date());
		// The Handler binds to the calling thread's looper, so the follow-up screen opens on that
		// thread; calling from a thread without a looper throws.
		final Handler h = new Handler();
		final StructureTrail sTrail = IOUtils.getCurTrailStruct(this);

		final StructureHotspot sHotspot = sTrail.getHotspotById(hotspotId);

		final String json_user = IOUtils.getCurUser(this);
		final User curUser = JsonUtils.convertJson2User(json_user);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String result = HttpSend.accomplishHotspot(
						curUser.getUser_id(), sTrail.getTrailId(), hotspotId,
						sHotspot.getStartTime(), timeEnd,
						sHotspot.getTotalTaskCount(),
						sHotspot.getAchivedTaskCount());
				h.post(new Runnable() {

					@Override
					public void run() {
						// A null reply leaves the user on the current screen; any other reply
						// opens the next list.
						if (result != null) {
							Boolean isEventMode = false;
							// If the event-mode check throws, isEventMode stays false and the
							// hotspot list opens.
							try {
								isEventMode = IOUtils
										.isEventMode(BaseActivity.this);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (isEventMode) {
								Intent intent = new Intent(BaseActivity.this,
										HotspotLeaderBoardActivity.class);
								intent.putExtra("hotspotId", hotspotId);
								BaseActivity.this.startActivity(intent);
							} else {
								Intent intent = new Intent(BaseActivity.this,
										HotspotListActivity.class);
								BaseActivity.this.startActivity(intent);
							}
						}
					}
				});
			}
		}).start();

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (needNotification) {
			// remind the user to end the trail
			Intent notificationIntent = new Intent(this,
					NotificationActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Request code 4321 identifies this PendingIntent; tapping the notice opens
			// NotificationActivity as a launcher main intent.
			PendingIntent i = PendingIntent.getActivity(this, 4321,
					notificationIntent, 0);

			NotificationCompat.Builder b = new NotificationCompat.Builder(
					getApplicationContext());
			b.setContentTitle(getString(R.string.app_name))
					.setContentText("Remember to end  your trail")
					.setSmallIcon(R.drawable.tsdesk).setContentIntent(i);
			NotificationManager m = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
			m.notify(NOTI_ID, b.build());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to any screen of this kind cancels the reminder posted by onUserLeaveHint.
		NotificationManager m = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		m.cancel(NOTI_ID);
	}
}
