package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for Google Maps v1's MapActivity, for ActivityShowAngel and ActivityShowDistance: a plain
 * Activity; nothing here draws a map.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
