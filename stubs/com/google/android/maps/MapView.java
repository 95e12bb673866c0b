package com.google.android.maps;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Maps v1's MapView, for Utlis/MapUtils: a plain View that draws no map; the
 * API key is not used.
 */
public class MapView extends View {
	public MapView(Context context, String apiKey) {
		super(context);
	}
}
