package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk, for LoginOptionActivity: there is nothing to set up.
 */
public class FacebookSdk {
	public static void sdkInitialize(Context applicationContext) {
	}
}
