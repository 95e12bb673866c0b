package com.talrovia.tsrmta.global;

/**
 * App-wide switches, intent extra keys and the server setting.
 */
public class Global {

	/** This build is the offline BETA: trial-date check on the start screen, downloaded trails reachable. */
	public static final boolean IS_OFFLINE_VERSION = true;

	public static final String TAG_EX = "tsrmta";

	// intent extra keys
	public static final String TASK = "task";
	public static final String SEQUENCE = "sequence";
	public static final String TASKSELECTSERVICE = "taskselect";
	public static final String MAP_ENTER_TYPE = "map_enter_type";
	/**
	 * MAP_ENTER_TYPE values: "button" marks every hot spot, "hotspot" only the one tapped.
	 */
	public static final String MAP_ENTER_TYPE_VALUE_BUTTON = "button";
	public static final String MAP_ENTER_TYPE_VALUE_HOTSPOT = "hotspot";
	public static final String HOTSPOTS_JSON = "hotspots_json";
	public static final String HOTSPOT_POINT = "hotspot_point";
	public static final String HOTSPOT_NAME = "hotspot_name";
	public static final String ALL_LOCATION = "all_location";
	public static final String DES_LOCATION = "des_location";
	public static final String MAP_URL = "map_url";
	public static final String VIDEO_PATH = "video_path";

	/** The one server setting: scheme, host and port of the app's server, from the system property "tsrmta.server". */
	public static String getServer() {
		// Read on every call, so the property can change while the app runs. Callers append paths
		// that start with "/", so the value takes no trailing slash.
		return System.getProperty("tsrmta.server", "https://www.upload-host.example");
	}
}
