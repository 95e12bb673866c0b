package com.talrovia.tsrmta.Utlis;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small helpers shared by the screens and services.
 */
public class Utils {

	/** Where offline photo and video answers are copied, named by task id. */
	public static File extDir = new File(Environment.getExternalStorageDirectory(), "ts_survey/answers");

	/** Runs the task on the thread pool, so several tasks (one per download or upload) run at once. */
	@SafeVarargs
	public static <P> void executor(AsyncTask<P, ?, ?> task, P... params) {
		// Plain execute runs AsyncTasks one after another. The pool lets downloads and uploads
		// overlap.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static View getChildView(View parent, int id) {
		return parent.findViewById(id);
	}

	/**
	 * Elapsed seconds as h:mm:ss; with flag set, the hours are left out while they are zero.
	 */
	public static String secondsToTime(long seconds, boolean flag) {
		// For example, 3725 s gives h 1, m 2, s 5, so 1:02:05. With flag set, 125 s gives 02:05.
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (flag && h == 0) {
			return String.format("%02d:%02d", m, s);
		}
		// Hours are neither padded nor wrapped: 90000 s gives 25:00:00.
		return String.format("%d:%02d:%02d", h, m, s);
	}

	public static void copyFile(File src, File dst) throws IOException {
		// Creates missing folders. dst must have a parent, and an existing dst is overwritten.
		dst.getParentFile().mkdirs();
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// The nested finally blocks close both streams even when a read or write throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void hideKeyboard(Activity a) {
		View focus = a.getCurrentFocus();
		// With no focused view there is no keyboard to hide.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
