package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' LocationListener, for MapGoogleActivity: receives LocationClient's fixes.
 */
public interface LocationListener {
	public void onLocationChanged(Location location);
}
