/*
 * Answers whether a network is usable and, when it is not, offers a dialog whose Settings button
 * opens the system's wireless settings; the two calls are independent and share no state.
 */
package com.talrovia.tsrmta.Utlis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state, and the dialog that sends the user to the network settings.
 */
public class NetUtils {

	/**
	 * A null active network means no network at all; a network that is still connecting also
	 * counts as not connected.
	 */
	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The context must be able to show a dialog, such as an Activity; Cancel only dismisses it.
	 */
	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context).setTitle("Network")
				.setMessage("No network connection. Open the network settings?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
