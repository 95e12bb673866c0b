package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' LatLng, for MapGoogleActivity: a latitude and longitude in degrees.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Unlike the library, latitude is not clamped and longitude not wrapped.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
