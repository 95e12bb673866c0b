package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Stand-in for Google Maps v1's MyLocationOverlay, for Utlis/MyCurLocation: enableMyLocation and
 * disableMyLocation start and stop the framework's GPS updates, each fix goes to onLocationChanged.
 * Nothing is drawn, so drawMyLocation is never called.
 */
public class MyLocationOverlay implements LocationListener {
	private final LocationManager locationManager;
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		// Always true; the library returns false when no provider is enabled.
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		lastFix = location;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
	}
}
