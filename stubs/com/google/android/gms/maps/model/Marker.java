package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' Marker, for MapGoogleActivity: a marker GoogleMap keeps (a HashMap key
 * there, so equal only to itself).
 */
public class Marker {
	private final LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
