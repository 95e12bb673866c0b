package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services' CameraUpdate, for MapGoogleActivity: the camera move GoogleMap applies
 * to its camera position (a full position, or a target with an optional zoom).
 */
public class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;
	private final float zoom;

	CameraUpdate(CameraPosition position, LatLng target, float zoom) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition camera) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(target, Float.isNaN(zoom) ? camera.zoom : zoom, camera.tilt, camera.bearing);
	}
}
