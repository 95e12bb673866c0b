package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's GeoPoint, for Utlis/MyCurLocation, where it is only a parameter
 * type of drawMyLocation.
 */
public class GeoPoint {
}
