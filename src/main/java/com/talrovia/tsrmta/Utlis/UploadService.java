/*
 * Uploads trails in the background for a started Android service, one UploadTrail AsyncTask per
 * start intent carrying a user id and trail JSON. Each task starts the trail on the server,
 * submits every task's locally stored answer from the "Tasks" table (a multipart media file, a
 * quiz answer, or a read mark), then ends the trail and checks each server reply. The service
 * shares startIds, the count/completed/progress counters and one ongoing progress notification
 * across tasks. tryStop drops a finished start id and stops the service once none remain, posting
 * a completion notice only if no failure notice was posted.
 */
package com.talrovia.tsrmta.Utlis;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.db.LocalAnswerHelper;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.TaskSubType;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {

	/**
	 * Id of the single ongoing progress notification; onDestroy and tryStop cancel it by this id.
	 */
	private static final int noteId = 990;
	/**
	 * Static id counter for completion notices, so each finished batch posts a new notification
	 * rather than replacing the last one.
	 */
	private static int cCount=0;
	private NotificationCompat.Builder builder = null;
	private NotificationManager manager=null;
	/**
	 * count is uploads started and completed is uploads finished since the last onDestroy.
	 * progress is steps published, two per upload. fail is the id of the latest failure notice: it
	 * starts at 123 and each failure bumps it (124, 125, ...), so tryStop reads any other value as
	 * "a failure was posted".
	 */
	private int count=0,completed=0,progress=0,fail=123;
	/**
	 * Start ids of uploads still running; the service stops itself when this list empties.
	 */
	private List<Integer> startIds=new ArrayList<Integer>();
	private HandlerThread thread;
	
	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is reused: onStartCommand and tryStop update its "completed/count" info and
        // re-post it under noteId.
        builder = new NotificationCompat.Builder(this).setContentText("Uploading in progress").setContentTitle("Upload Trail").setSmallIcon(R.drawable.tsdesk).setOngoing(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		// Counters restart from zero so the next batch's "completed/count" and progress bar begin
		// fresh.
		count=0;
		completed=0;
		progress = 0;
		manager.cancel(noteId);
		thread.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// a sticky restart after a kill brings no trail: nothing to upload
			stopSelf(startId);
			return Service.START_STICKY;
		}
		// The "trail" extra is JSON text holding "trail_id" and a nested "hotspots" array.
		String userid = intent.getStringExtra("userId");
	    String trail = intent.getStringExtra("trail");
	    // The id is recorded before the task runs so that tryStop, called from onPostExecute, can
	    // find and remove it. After two starts the info reads "0/2".
	    startIds.add(startId);
	    count++;
	    builder.setContentInfo(completed+"/"+count);
	    manager.notify(noteId, builder.build());
	    try {
			Utils.executor(new UploadTrail(new JSONObject(trail), userid, this, startId));
		} catch (JSONException e) {
			// fail is bumped before tryStop, so if this was the last pending upload no completion
			// notice is posted; no AsyncTask runs for this intent.
			fail++;
			tryStop(startId);
			NotificationCompat.Builder b = new NotificationCompat.Builder(this).setContentText("Upload Failed. Try to upload trail again.").setContentTitle("Upload Failed").setSmallIcon(R.drawable.tsdesk).setOngoing(false);
			manager.notify(fail, b.build());
			e.printStackTrace();
		}
		return Service.START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service; binding is not supported.
		return null;
	}
	
	/**
	 * Uploads one trail. doInBackground runs off the main thread. onProgressUpdate and
	 * onPostExecute run on the main thread, which is where the service's shared counters and
	 * notifications are changed.
	 */
	private class UploadTrail extends AsyncTask<Void, Void, Void>{
		final JSONObject obj;
		final Context context;
		final String userid;
		final int startId;
		/** Set when a file or an answer did not reach the server; the trail then ends with a failure notice. */
		boolean failed;
		
		public UploadTrail(JSONObject obj, String userid, Context context, int startId){
			this.obj = obj;
			this.context = context;
			this.userid = userid;
			this.startId = startId;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Each trail publishes twice (after starting, after its tasks), so the bar's maximum
			// is count*2. With count 3, one finished trail shows 2 of 6. The bar appears only when
			// more than one upload was started.
			progress++;
			if(count>1){
				builder.setProgress(count*2, progress, false);
				manager.notify(noteId, builder.build());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			//start trail
			HttpSend.startTrail(userid, obj.optString("trail_id"), null, context);
			publishProgress();
			//submit tasks
			LocalAnswerHelper localAnswerHelper = new LocalAnswerHelper(
					context);
			// One database handle serves every task and is closed before the trail is ended.
			SQLiteDatabase db = localAnswerHelper.getReadableDatabase();
			try {
				// A malformed hotspot or task ends the loop at that point, and the trail is still
				// ended below.
				JSONArray hotspots = obj.getJSONObject("hotspots").getJSONArray("hotspots");
				int len1 = hotspots.length();
				for(int i = 0;i<len1;i++){
					JSONArray tasks = hotspots.getJSONObject(i).getJSONObject("tasks").getJSONArray("tasks");
					int len2 = tasks.length();
					for(int j = 0;j<len2;j++){
						taskSubmitter(JsonUtils.convertJson2HotSpotTask(tasks.getString(j)), db);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			publishProgress();
			
			db.close();
			
			//end trail
			check(HttpSend.endTrail(userid, obj.optString("trail_id"), 0, null, context));
			
			return null;
		}
		
		/**
		 * Picks a route by task kind: media-upload tasks send a file, quiz tasks send their
		 * answer, and all others are submitted as read.
		 */
		private void taskSubmitter(HotSpotTask task, SQLiteDatabase db){
			if(task.getTask_upload_media() != null){
				String sql = "_id = ?";
				// For media tasks, each stored row's task_Data is a file path, and every matching
				// row is uploaded.
				Cursor c = db.query("Tasks", new String[] { "task_Data" },
						sql, new String[] { String.valueOf(task.getTask_id()) }, null, null, null);
				boolean isSubmitted = false;
				while (c.moveToNext()) {
					isSubmitted = true;
					uploadFile(
							task.getTask_id(),
							userid,
							c.getString(c.getColumnIndex("task_Data")));
				}
				// With no stored row, a bundled asset is sent so the task is still submitted:
				// skipupload.png for the Photo sub type, vidupload.mp4 for any other.
				if(!isSubmitted){
					try {
						if(TaskSubType.Photo.getSubType().equals(task.getTask_sub_type())){
							//photo
							uploadFile(task.getTask_id(), userid, "skipupload.png", context.getAssets().open("skipupload.png"));
						}else{
							//video
							uploadFile(task.getTask_id(), userid, "vidupload.mp4", context.getAssets().open("vidupload.mp4"));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				c.close();
			}
			else if(task.getTaskQuiz() != null){
				//submit quiz task
				String sql = "_id = ?";
				Cursor c = db.query("Tasks", new String[] { "task_Data" },
						sql, new String[] { String.valueOf(task.getTask_id()) }, null, null, null);
				// Each stored answer row is sent and its reply checked; with no row, nothing is
				// sent for the quiz.
				while(c.moveToNext()){
					String res = HttpSend.submitTaskQuiz(userid, task.getTask_id(), c.getString(c.getColumnIndex("task_Data")), null, null);
					Log.wtf("upload quiz", "res = " + res);
					check(res);
				}
				c.close();
			}
			else {
				//submit read task
				String res = HttpSend.submitTaskRead(userid, task.getTask_id(), context);
				Log.wtf("upload read", "res = " + res);
				check(res);
			}
			
		}
		
		/**
		 * Builds the multipart body by hand in three parts: the file, a "request" part with JSON
		 * user_id/task_id, and a "call" part "mobile", then the closing boundary. Chunked
		 * streaming keeps the whole file from being buffered.
		 */
		private void uploadFile(String taskid, String userid, String fileName, InputStream fileInputStream, NameValuePair... nameValuePair){
			// The boundary is based on the current time, e.g. "*****12345*****".
			String boundary = "*****"+Long.toString(System.currentTimeMillis())+"*****";
			HttpURLConnection connection = null;
			DataOutputStream outputStream;
	        
			try {
				URL url = new URL(Global.getServer() + "/WebService/Task/SubmitTaskSession");
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setChunkedStreamingMode(1024);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

				outputStream = new DataOutputStream( connection.getOutputStream() );
				outputStream.writeBytes("--" + boundary + "\r\n");
				
				Log.wtf("file name", "file name: " + fileName);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + "\r\n");
				outputStream.writeBytes("Content-Transfer-Encoding: binary\r\n");

				outputStream.writeBytes("\r\n");

				int bytesAvailable = fileInputStream.available();
				int maxBufferSize = 1024;
				// Each pass reads at most min(available(), 1024) bytes, and the loop ends as soon
				// as a read yields no bytes.
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				int nbytes = fileInputStream.read(buffer, 0, bufferSize);
				Log.d("bytesRead", "bytesRead: " + nbytes);

				while (nbytes > 0) {
					outputStream.write(buffer, 0, nbytes);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					nbytes = fileInputStream.read(buffer, 0, bufferSize);
				}
				outputStream.writeBytes("\r\n");
				outputStream.writeBytes("--" + boundary + "\r\n");
				
				outputStream.writeBytes("Content-Disposition: form-data; name=\"request\"\r\n");
				outputStream.writeBytes("Content-Type: text/plain\r\n");
				outputStream.writeBytes("\r\n");
				// The ids are inserted unquoted, so the result is JSON numbers, e.g.
				// {"user_id":7,"task_id":42}.
				String request = "{\"user_id\":"+userid+",\"task_id\":"+taskid+"}";
				outputStream.writeBytes(request);
				outputStream.writeBytes("\r\n");
				outputStream.writeBytes("--" + boundary + "\r\n");
				
				outputStream.writeBytes("Content-Disposition: form-data; name=\"call\"\r\n");
				outputStream.writeBytes("Content-Type: text/plain\r\n");
				outputStream.writeBytes("\r\n");
				outputStream.writeBytes("mobile");
				outputStream.writeBytes("\r\n");
				
				outputStream.writeBytes("--" + boundary + "--" + "\r\n");


				// Reading the response completes the request and waits for the server's reply.
				InputStream responseStream = connection.getInputStream();

				String result = this.convertStreamToString(responseStream);
				fileInputStream.close();
				responseStream.close();
				outputStream.flush();
				outputStream.close();

				Log.e("upload complete", "this is the result: \t" + result);
				check(result);
			}catch(Exception e){
				e.printStackTrace();
				// Any error in building, sending or reading marks the trail failed, closes the
				// source stream and drops the connection.
				failed = true;
				try {
					fileInputStream.close();
				} catch (IOException closeError) {
				}
				if (connection != null) connection.disconnect();
			}
		}

		/** A reply other than status "100", or none, means the server did not take it. */
		private void check(String reply) {
			try {
				if (!"100".equals(new JSONObject(reply).getString("status"))) failed = true;
			} catch (Exception e) {
				failed = true;
			}
		}
		
	    private void uploadFile(String taskid, String userid, String fileDir, NameValuePair... nameValuePair){
	        try {
				InputStream fileInputStream = new FileInputStream(fileDir);
		        // The file name is the last path segment, e.g. "/sdcard/a/b.jpg" gives "b.jpg".
		        String [] dir = fileDir.split(File.separator);
		        String fileName = dir[dir.length - 1];
		        uploadFile(taskid, userid, fileName, fileInputStream, nameValuePair);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				failed = true;
			}
	        
	    }
	    
	    private String convertStreamToString(InputStream is) {
	        // Lines are joined with no separators between them; the stream is closed whether or
	        // not reading succeeds.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        try {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return sb.toString();
	    }
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// completed is counted first so that tryStop's "completed/count" includes this trail.
			// A failure gets its own notice under a fresh fail id before tryStop runs.
			completed++;
			if (failed) {
				fail++;
				NotificationCompat.Builder b = new NotificationCompat.Builder(context).setContentText("Upload Failed. Try to upload trail again.").setContentTitle("Upload Failed").setSmallIcon(R.drawable.tsdesk);
				manager.notify(fail, b.build());
			}
			tryStop(startId);
		}
		
	}
	
	private void tryStop(int start_id){
		// Boxing into an Integer removes the id by value; remove(int) would remove by list
		// position instead.
		startIds.remove(new Integer(start_id));
		if(startIds.size()==0){
			// When no uploads remain, the service stops, the progress notice is cleared, and a
			// separate completion notice is posted unless a failure notice went out (fail is then
			// past its start).
			stopSelf();
			manager.cancel(noteId);
			NotificationCompat.Builder b = new NotificationCompat.Builder(this).setContentTitle("Upload Trail").setContentText("Uploads are completed.").setSmallIcon(R.drawable.tsdesk);
			if (fail == 123) manager.notify(cCount++, b.build());
		}else{
			// With pending uploads left, e.g. completed 1 of count 3, the notice is updated to
			// "1/3".
			builder.setContentInfo(completed+"/"+count);
			manager.notify(noteId, builder.build());
		}
	}
	

}
