package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Play services' GooglePlayServicesClient, for MapGoogleActivity: the callbacks of
 * location.LocationClient.
 */
public interface GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}
}
