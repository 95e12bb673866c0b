/*
 * Uses Google Maps' MyLocationOverlay for location tracking but draws nothing on the map. Each
 * location fix is forwarded to a single optional listener after the overlay has handled it.
 */
package com.talrovia.tsrmta.Utlis;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class MyCurLocation extends MyLocationOverlay {
	private OnLocationChangedListener onLocationChangedListener;
	
	public MyCurLocation(Context context, MapView mapView) {
		super(context, mapView);
	}

    /**
     * Empty override, so no location marker is drawn.
     */
    @Override
    protected void drawMyLocation(Canvas canvas, MapView mapView,
			Location lastFix, GeoPoint myLocation, long when) {
	}
    
	@Override
	public synchronized void onLocationChanged(Location location) {
		// Runs the overlay's own handling first; the listener is called afterwards.
		super.onLocationChanged(location);
		if(onLocationChangedListener != null){
			onLocationChangedListener.onLocationChanted(location);
		}
	}
	
	
	public void setOnLocationChangedListener(
			OnLocationChangedListener onLocationChangedListener) {
		// Only one listener is held at a time; passing null stops the forwarding.
		this.onLocationChangedListener = onLocationChangedListener;
	}


	public static interface OnLocationChangedListener{
		public void onLocationChanted(Location location);
	}

}
