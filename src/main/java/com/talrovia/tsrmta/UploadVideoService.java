/*
 * A bound service that uploads one video file per call and exposes its progress as text. Binding
 * returns an UploadBinder implementing UploadBean, whose uploadVideo forwards to the private
 * method here. That method reads the whole file on a new thread and posts it through
 * HttpSend.submitUpload as a video form file, with a JSON "request" parameter. Each thread
 * overwrites the shared video_state, which clients poll through getUploadState.
 */
package com.talrovia.tsrmta;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.talrovia.tsrmta.domain.FormFile;
import com.talrovia.tsrmta.domain.UploadBean;
import com.talrovia.tsrmta.net.HttpSend;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadVideoService extends Service {
	private Binder binder = new UploadBinder();
	/**
	 * Stays null until an upload thread sets it to its first message.
	 */
	private String video_state;
	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void uploadVideo(final String userId, final String taskId, final String filePath, final Bundle extras, final Context context) {
		final File curFile = new File(filePath);
		final String fileName = curFile.getName();
		// android 上传
		new Thread(new Runnable(){
			@Override
			public void run() {
				FileInputStream fStream = null;
				try {
					video_state = "uploading video...";
					Map<String, String> params = new HashMap<String, String>();
					// The ids are spliced in raw, for example userId 5 and taskId 9 give
					// {"user_id":5,"task_id":9}.
					params.put("request", "{\"user_id\":"+userId+",\"task_id\":"+taskId+"}");
					params.put("call", "mobile");
					FormFile[] files = new FormFile[1];
					fStream = new FileInputStream(curFile);
					// The whole file is held in memory, sized by available() and read once.
					byte[] mContent = new byte[fStream.available()];
					fStream.read(mContent);
					FormFile formFile = new FormFile(fileName, mContent, "file", FormFile.VIDEO_TYPE);
					files[0] = formFile;
					String ret = HttpSend.submitUpload(params, files, extras, context);
					JSONObject jret = new JSONObject(ret);
					// The state becomes complete only for status "100"; an unparsable or null
					// response lands in the catch and becomes failure.
					if("100".equals(jret.getString("status")))
						video_state = "uploading complete!";
					else
						video_state = "uploading failure!";
				} catch (Exception e) {
					e.printStackTrace();
					video_state = "uploading failure!";
				} finally {
					try {
						// An empty catch absorbs any close error, including a null stream when
						// opening the file failed.
						fStream.close();
					} catch (Exception e) {
					}
				}// end try finally
			}
		}).start();// end new Thread

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Only uploadVideo does work; it passes null extras and the service as the context.
	 */
	private final class UploadBinder extends Binder implements UploadBean {
		@Override
		public void uploadVideo(String userId, String taskId, String filePath) {
			UploadVideoService.this.uploadVideo(userId, taskId, filePath, null, UploadVideoService.this);
		}
		@Override
		public void uploadPhoto(String userId, String taskId, String filePath) {
		}
		@Override
		public String getUploadState() {
			return video_state;
		}
	}
}
