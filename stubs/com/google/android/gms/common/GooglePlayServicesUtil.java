/*
 * Reports SUCCESS on any device, unlike Play services, which checks it; the error dialog shows
 * only the code's name.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' GooglePlayServicesUtil, for MapGoogleActivity and HotspotListActivity:
 * the services always report available.
 */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static String getErrorString(int errorCode) {
		switch (errorCode) {
		case ConnectionResult.SUCCESS:
			return "SUCCESS";
		case ConnectionResult.SERVICE_MISSING:
			return "SERVICE_MISSING";
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			return "SERVICE_VERSION_UPDATE_REQUIRED";
		case ConnectionResult.SERVICE_DISABLED:
			return "SERVICE_DISABLED";
		case ConnectionResult.SERVICE_INVALID:
			return "SERVICE_INVALID";
		}
		return "UNKNOWN_ERROR_CODE";
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).create();
	}
}
