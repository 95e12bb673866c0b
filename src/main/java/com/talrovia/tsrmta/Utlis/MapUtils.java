package com.talrovia.tsrmta.Utlis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;

import com.google.android.maps.MapView;

/**
 * Geographic helpers and the single shared location overlay.
 */
public class MapUtils {

	private static MyCurLocation myCurLocation = null;

	/**
	 * get the angle in degrees (asin range) from point a towards point b
	 */
	public static double gps2d(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		double radLatA = Math.PI * lat_a / 180.0;
		double radLngA = Math.PI * lng_a / 180.0;
		double radLatB = Math.PI * lat_b / 180.0;
		double radLngB = Math.PI * lng_b / 180.0;
		double cosC = Math.sin(radLatA) * Math.sin(radLatB)
				+ Math.cos(radLatA) * Math.cos(radLatB)
				* Math.cos(radLngB - radLngA);
		double sinC = Math.sqrt(Math.max(0, 1.0 - cosC * cosC));
		// When the two points coincide, sinC is 0 and there is no direction: the angle is 0. The
		// sine is kept within -1 to 1 against rounding, so the result is -90 to 90 degrees.
		if (sinC == 0) {
			return 0;
		}
		return Math.asin(Math.max(-1, Math.min(1, Math.cos(radLatB) * Math.sin(radLngB - radLngA)
				/ sinC))) * 180.0 / Math.PI;
	}

	/**
	 * get the distance in meters between two points by Location.distanceBetween
	 */
	public static float caculateDistanceGoogleAPI(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {
		// distanceBetween writes the distance in metres into results[0]; one slot is enough
		// because the bearings are not requested.
		float[] results = new float[1];

		Location.distanceBetween(startLatitude, startLongitude, endLatitude,
				endLongitude, results);

		return results[0];
	}

	/**
	 * Get the shared location overlay, created with the debug or release
	 * Google Maps key depending on whether the application is debuggable.
	 */
	public static synchronized MyCurLocation getMyCurLocation(Context context) {
		boolean is_debug;
		Resources res = context.getResources();
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(
					context.getPackageName(), 0);
			// 该位是否为1决定是否为debug模式，1为debug，0为release
			is_debug = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			is_debug = false;
		}

		// The resource name is looked up at run time, so a missing string gives id 0 and getString
		// throws Resources.NotFoundException.
		int mapkey_id = res.getIdentifier(is_debug ? "google_maps_api_v1_debug_key"
				: "google_maps_api_v1_release_key", "string",
				"com.talrovia.tsrmta");

		// Only the first caller's context and key are used; later calls get the same instance even
		// from another context.
		if (myCurLocation == null) {
			myCurLocation = new MyCurLocation(context, new MapView(context,
					context.getString(mapkey_id)));
		}

		return myCurLocation;
	}
}
