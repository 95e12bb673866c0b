/*
 * Downloads trails for offline play as a started service that clients can also bind to. Each start
 * request records its start id, raises the job count and runs a DownloadTrail task. That task
 * starts the trail on the server, caches tutorial, map and task media, fetches hotspots and tasks,
 * resets hotspot statuses, stores the combined JSON through LocalDBHelper and ends the trail. When
 * a task finishes, it updates the shared notification, tells the listener and calls tryStop, which
 * stops the service once the last start id is gone. count, completed and progress are shared by
 * all jobs and reset only in onDestroy or by ServiceHandler.
 */
package com.talrovia.tsrmta.Utlis;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.cache.VideoCache;
import com.talrovia.tsrmta.db.LocalDBHelper;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.TaskQuiz;
import com.talrovia.tsrmta.domain.Task_article;
import com.talrovia.tsrmta.domain.Task_audio;
import com.talrovia.tsrmta.domain.Task_video;
import com.talrovia.tsrmta.domain.Trail;
import com.talrovia.tsrmta.net.HttpSend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {

	/**
	 * Returned by onBind; getService hands a bound client this instance so it can set the finish
	 * listener.
	 */
	private final DownloadBinder binder = new DownloadBinder();

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	private NotificationCompat.Builder builder = null;
	private NotificationManager manager = null;
	/**
	 * Jobs started and jobs finished, shown as completed/count in the progress notification, for
	 * example 1/3 after the first of three trails ends.
	 */
	private int count = 0;
	private int completed = 0;
	/**
	 * Advanced twice per trail by publishProgress, against a bar maximum of count * 2.
	 */
	private int progress = 0;
	/**
	 * Start ids of running jobs; tryStop removes each one and stops the service when the list
	 * empties.
	 */
	private List<Integer> startIds = new ArrayList<Integer>();
	/**
	 * The one ongoing progress notice is updated under this id; failure and completion notices
	 * take cCount ids instead.
	 */
	private final static int noteId = 989;

	private DownloadFinishedListener listener = null;

	/**
	 * Static counter giving each failure or completion notice its own id, so those notices stack
	 * instead of replacing one another.
	 */
	private static int cCount = 0;

	/** Set when a download fails; its failure notice then stands in for the completion one. */
	private boolean failed = false;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// wait for 5 seconds
			long endTime = System.currentTimeMillis() + 5 * 1000;
			// A message makes the handler thread block about five seconds, waiting again after
			// early wakeups until the end time passes.
			while (System.currentTimeMillis() < endTime) {
				synchronized (this) {
					try {
						wait(endTime - System.currentTimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Stop the service using the startId, so that we don't stop
			// the service in the middle of handling another job
			if (stopSelfResult(msg.arg1)) {
				// When stopSelfResult accepts this start id the service stops and the counters
				// restart at zero; otherwise the job is counted as done in the notice.
				count = 0;
				completed = 0;
			} else {
				completed++;
				builder.setContentInfo(completed + "/" + count);
				manager.notify(noteId, builder.build());
			}

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Background-priority thread whose looper runs ServiceHandler; onDestroy quits it.
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Marked ongoing, so the user cannot swipe it away while downloads run.
		builder = new NotificationCompat.Builder(this)
				.setContentText("Downloading in progress")
				.setContentTitle("Download Trail")
				.setSmallIcon(R.drawable.tsdesk).setOngoing(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		// Counters, the progress notice and the listener are all cleared, so a later start begins
		// from zero.
		count = 0;
		completed = 0;
		progress = 0;
		manager.cancel(noteId);
		listener = null;
		mServiceLooper.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// each start request downloads one trail, tracked by its start ID
		if (intent == null) {
			// a sticky restart after a kill brings no trail: nothing to download
			stopSelf(startId);
			return START_STICKY;
		}
		String userid = intent.getStringExtra("userId");
		Trail trail = (Trail) intent.getSerializableExtra("trail");
		startIds.add(startId);
		// Each request raises count before its task runs, so the notice shows the new total at
		// once, for example 0/2 when a second trail is queued before the first ends.
		count++;
		builder.setContentInfo(completed + "/" + count);
		manager.notify(noteId, builder.build());
		Utils.executor(new DownloadTrail(userid, trail, this, startId));
		// With START_STICKY the system may restart the service with a null intent, handled above.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setOnDownloadFinishedListener(DownloadFinishedListener listener) {
		this.listener = listener;
	}

	/**
	 * Called after each trail finishes, whether it succeeded or failed, not only after the last
	 * one.
	 */
	public interface DownloadFinishedListener {
		public void onDownloadFinished();
	}

	public class DownloadBinder extends Binder {

		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	public class DownloadTrail extends AsyncTask<Void, Void, String> {

		private final String userId;

		private final Trail trail;

		private final Context context;

		/**
		 * Start id of the request that queued this job, handed to tryStop when the job ends.
		 */
		final int startId;

		public DownloadTrail(String userid, Trail trail, Context context,
				int startId) {
			this.userId = userid;
			this.trail = trail;
			this.context = context;
			this.startId = startId;
			Log.wtf("trsadads", JsonUtils.convertTrail2Json(trail));
		}

		/**
		 * Order of steps: start the trail on the server, cache its tutorial and map, fetch
		 * hotspots and tasks, cache task media, save locally, then end the trail. A reply that
		 * is missing or not JSON returns null and nothing is saved.
		 */
		@Override
		protected String doInBackground(Void... params) {
			JSONObject localTrail = null;
			JSONObject localHotspot = null;
			try {
				HttpSend.startTrail(userId, trail.getTrail_id(), null, context);
				localTrail = new JSONObject(
						JsonUtils.convertTrail2Json(trail));
				// The results of the tutorial and map cache calls are discarded here.
				if (trail.getTrail_tutorial_file_url() != null) {
					new VideoCache(getApplicationContext())
							.getVideoPath(trail.getTrail_tutorial_file_url());
				}
				if (trail.getTrail_custom_map() != null) {
					new ImageCache(getApplicationContext(), trail
							.getTrail_custom_map()
							.getTrail_combined_map_file_url()).getBitmap();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			// First of the two progress steps for this trail.
			publishProgress();
			try {
				// Any exception here, including a missing reply, ends the job with null.
				localHotspot = new JSONObject(HttpSend.getHotSpotList(userId,
						trail.getTrail_id(), null, context));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				JSONArray HSArr = localHotspot.getJSONArray("hotspots");
				int size = localHotspot.getJSONArray("hotspots").length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = HSArr.getJSONObject(i);
					// A failed task list fetch or parse for any one hotspot aborts the whole trail
					// with null.
					JSONObject tasks = new JSONObject(HttpSend.getTaskList(
							userId, obj.getString("hotspot_id"), null));
					// Example: with play mode "1" and hotspots at sequences 1, 2 and 3 all at 302,
					// they become 301, 300 and 300; in any other mode all three become 301.
					// Statuses other than 301 and 302 are kept.
					switch (obj.getInt("hotspot_status")) {
					case 301:
					case 302: {
						// check if it is in sequential mode
						if (obj.getInt("hotspot_sequence") > 1) {
							if (trail.getTrail_play_mode().equals("1")) {
								// sequential
								HSArr.getJSONObject(i).put("hotspot_status",
										300);
							} else {
								// random
								HSArr.getJSONObject(i).put("hotspot_status",
										301);
							}

						} else {
							// the first hotspot is always playable
							HSArr.getJSONObject(i).put("hotspot_status",
									301);
						}
					}
						break;
					default:
						break;
					}
					// accumulate on a key not yet present stores the object itself, so each
					// hotspot holds one tasks object.
					HSArr.getJSONObject(i).accumulate("tasks", tasks);
					downloadLocalFile(tasks);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				// The whole hotspot list reply goes under hotspots, giving the hotspots.hotspots
				// path that BaseActivity.gotoNext reads back.
				localTrail.accumulate("hotspots", localHotspot);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			// Second progress step. The save that follows happens inside the Log.wtf argument, so
			// dropping that log call would also drop the insert.
			publishProgress();

			// store the local trail with its hotspots and tasks
			Log.wtf("save result",
					"thi is it: "
							+ LocalDBHelper.getInstance(DownloadService.this)
									.insertTrail(trail.getTrail_id(),
											localTrail.toString()));
			// endTrail runs only after the trail has been saved.
			HttpSend.endTrail(userId, trail.getTrail_id(), 0, null, context);
			return localTrail.toString();
		}

		private void downloadLocalFile(JSONObject taskJSON)
				throws JSONException {
			// getString on a JSON null returns the text null, so replies with no task array are
			// skipped; a status other than 100 also caches nothing.
			if ("100".equals(taskJSON.getString("status"))
					&& !"null".equals(taskJSON.getString("tasks"))) {
				JSONArray taskList = taskJSON.getJSONArray("tasks");
				int size = taskList.length();
				for (int i = 0; i < size; i++) {
					// The else-if chain caches at most one file per task, checked in the order
					// article image, audio, video, quiz image.
					HotSpotTask task = JsonUtils.convertJson2HotSpotTask(taskList
							.getString(i));
					// AR, upload and webpage tasks have no media to cache
					if (task.getTask_3d_ar() == null
							&& task.getTask_ar_3d() == null
							&& task.getTask_ar_card() == null) {
						// task article
						Task_article task_article = task.getTask_article();
						if (task_article != null) {
							new ImageCache(getApplicationContext(),
									task_article.getArticle_image_file_url())
									.getBitmap();
						} else {
							// task audio
							Task_audio task_audio = task.getTask_audio();
							if (task_audio != null) {
								new VideoCache(getApplicationContext())
										.getVideoPath(task_audio.getAudio_file_url());
							} else if (task.getTask_upload_media() == null) {
								// task video
								Task_video task_video = task.getTask_video();
								if (task_video != null) {
									new VideoCache(getApplicationContext())
											.getVideoPath(task_video.getVideo_file_url());
								} else if (task.getTask_webpage() == null) {
									// task quiz
									TaskQuiz task_quiz = task.getTaskQuiz();
									if (task_quiz != null) {
										new ImageCache(getApplicationContext(),
												task_quiz.getQuiz_image_file_url()).getBitmap();
									}
								}
							}
						}
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			progress++;
			// A single download shows no bar, only the count. Example: three trails give a maximum
			// of 6, and the bar reaches 2 once the first trail has passed both steps.
			if (count > 1) {
				builder.setProgress(count * 2, progress, false);
				manager.notify(noteId, builder.build());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			completed++;
			if (result == null) {
				failed = true;
				// Each failure notice takes a fresh id from cCount.
				manager.notify(cCount++, new NotificationCompat.Builder(DownloadService.this)
						.setContentTitle("Download Trail")
						.setContentText("Download Failed. Try to download trail again.")
						.setSmallIcon(R.drawable.tsdesk).build());
			}
			tryStop(startId);
			if (listener != null) {
				listener.onDownloadFinished();
			}
		}

	}

	private void tryStop(int start_id) {
		// Boxing the id selects remove(Object); passing the bare int would remove by position
		// instead.
		startIds.remove(Integer.valueOf(start_id));
		// The progress notice is replaced by a completion notice only when no job remains and
		// failed is not set; failed is then reset for the next batch.
		if (startIds.size() == 0) {
			stopSelf();
			manager.cancel(noteId);
			NotificationCompat.Builder b = new NotificationCompat.Builder(DownloadService.this)
					.setContentTitle("Download Trail")
					.setContentText("Downloads are completed.")
					.setSmallIcon(R.drawable.tsdesk);
			if (!failed) manager.notify(cCount++, b.build());
			failed = false;

		} else {
			builder.setContentInfo(completed + "/" + count);
			manager.notify(noteId, builder.build());
		}
	}

}
