package com.google.android.gms.maps;

/**
 * Stand-in for Play services' UiSettings, for Utlis/SensorUtils: keeps the gesture and zoom-control
 * switches of a map that is not drawn.
 */
public class UiSettings {
	private boolean scrollGesturesEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
