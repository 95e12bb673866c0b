package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' BitmapDescriptor, for MapGoogleActivity: names a marker icon's
 * drawable; never drawn.
 */
public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
