package com.google.zxing.integration.android;

/**
 * Stand-in for the embedded ZXing scanner's IntentResult, for TaskArActivity: the scanned text, null
 * when the scan was cancelled.
 */
public class IntentResult {
	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
