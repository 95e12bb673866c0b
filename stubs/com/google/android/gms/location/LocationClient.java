/*
 * Drops the connection-failure listener, so no failure is ever reported, and unlike Play services
 * it does not throw when updates or the last location are asked for before connect.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' LocationClient, for MapGoogleActivity: connect calls onConnected at
 * once; updates and the last location come from the framework's LocationManager (GPS provider), and
 * disconnect stops the updates.
 */
public class LocationClient {
	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final List<android.location.LocationListener> listeners = new ArrayList<android.location.LocationListener>();

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		callbacks = connectionCallbacks;
	}

	public void connect() {
		callbacks.onConnected(null);
	}

	public void disconnect() {
		for (android.location.LocationListener l : listeners) {
			locationManager.removeUpdates(l);
		}
		listeners.clear();
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener l = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.add(l);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, l);
	}

	public Location getLastLocation() {
		return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
}
