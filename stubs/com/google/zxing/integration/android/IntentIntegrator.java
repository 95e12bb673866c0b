package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the embedded ZXing scanner's IntentIntegrator, for TaskArActivity: initiateScan
 * starts the capture activity given to setCaptureActivity for a result (REQUEST_CODE);
 * parseActivityResult reads the scanned text from the RESULT extra of an OK result. A test hands a
 * scan back as the scanner would: RESULT_OK with an Intent whose RESULT extra is the text.
 */
public class IntentIntegrator {
	public static final int REQUEST_CODE = 0x0000c0de;
	public static final String RESULT = "SCAN_RESULT";
	public static final String PROMPT_MESSAGE = "PROMPT_MESSAGE";
	private final Activity activity;
	private Class<?> captureActivity;
	private String prompt;

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	public IntentIntegrator setOrientationLocked(boolean locked) {
		// Ignored here.
		return this;
	}

	public IntentIntegrator setPrompt(String prompt) {
		this.prompt = prompt;
		return this;
	}

	public IntentIntegrator setCaptureActivity(Class<?> captureActivity) {
		this.captureActivity = captureActivity;
		return this;
	}

	public void initiateScan() {
		// Needs setCaptureActivity first; the library falls back to its own CaptureActivity.
		Intent intent = new Intent(activity, captureActivity);
		intent.putExtra(PROMPT_MESSAGE, prompt);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra(RESULT));
		}
		return new IntentResult(null);
	}
}
