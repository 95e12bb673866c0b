package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Play services' MapsInitializer, for MapGoogleActivity: there is nothing to set up.
 */
public class MapsInitializer {
	public static void initialize(Context context) {
	}
}
