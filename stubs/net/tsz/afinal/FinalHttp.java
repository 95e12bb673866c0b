package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for afinal's FinalHttp, for TaskUploadPhotoActivity and TaskUploadVideoActivity:
 * post sends the AjaxParams as multipart/form-data to the URL on a background thread and calls the
 * AjaxCallBack on the main thread, onSuccess with the response body or onFailure(throwable, message)
 * for an I/O error or a status of 300 or more.
 */
public class FinalHttp {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// onStart and onLoading are never called here, unlike afinal.
					final String body = send(url, params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String send(String url, AjaxParams params) throws IOException {
		String boundary = "----afinal" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(8192);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			params.writeMultipart(out, boundary);
			out.close();
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("response status error code:" + code);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					body.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
