package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest, for MapGoogleActivity: LocationClient asks the
 * framework's GPS provider for updates every interval; the other settings
 * change nothing.
 */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	/**
	 * Defaults to 0 here, not the library's one hour.
	 */
	long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
