package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' MarkerOptions, for MapGoogleActivity: the position and icon of a
 * marker to add.
 */
public class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
