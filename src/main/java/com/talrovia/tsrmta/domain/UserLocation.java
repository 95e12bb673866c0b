/*
 * Plain holder for one user's position and trail progress, together with the full description of
 * the trail they are on, all as strings with accessors. Unlike Trail it is not Serializable, and
 * it keeps the custom map as a string rather than a Trail_custom_map object. Nothing here parses
 * or checks any value, so every field is null until set.
 */
package com.talrovia.tsrmta.domain;

public class UserLocation {

	/**
	 * The user id and name are independent of trail_id and trail_creator_uid; nothing here links
	 * the user to the trail's creator.
	 */
	private String ts_user_id;
	private String ts_user_name;
	/**
	 * Latitude and longitude are strings, so a caller must parse them before any numeric use, and
	 * a malformed value shows up only at that point.
	 */
	private String ts_user_latitude;
	private String ts_user_longitude;
	/**
	 * Elapsed time and progress are strings too, with no unit, format or range fixed by this
	 * class.
	 */
	private String ts_elapsed_time;
	private String ts_trail_progress;
	/**
	 * A URL string stored as given, with no check that it is well formed.
	 */
	private String ts_user_avatar_file_url;
	/**
	 * The trail fields from here down match Trail's, with three exceptions. trail_creator_uid,
	 * trail_category and trail_constituency have no counterpart in Trail, and trail_custom_map is
	 * a String here.
	 */
	private String trail_id;
	private String trail_creator_uid;
	private String trail_creator_name;
	private String trail_short_name;
	private String trail_long_name;
	private String trail_description;
	private String trail_logo_file_url;
	private String trail_logo_file_url_big;
	private String trail_tutorial_file_url;
	private String trail_map_type;
	/**
	 * Holds a string where Trail holds a Trail_custom_map, so copying between the two classes
	 * needs a conversion that neither of them provides.
	 */
	private String trail_custom_map;
	private String trail_area_type;
	private String trail_play_mode;
	private String trail_display_map;
	/**
	 * Category and constituency are free strings with no allowed values enforced.
	 */
	private String trail_category;
	private String trail_constituency;

	public String getTs_user_id() {
		return ts_user_id;
	}

	public void setTs_user_id(String ts_user_id) {
		this.ts_user_id = ts_user_id;
	}

	public String getTs_user_name() {
		return ts_user_name;
	}

	public void setTs_user_name(String ts_user_name) {
		this.ts_user_name = ts_user_name;
	}

	public String getTs_user_latitude() {
		return ts_user_latitude;
	}

	public void setTs_user_latitude(String ts_user_latitude) {
		this.ts_user_latitude = ts_user_latitude;
	}

	public String getTs_user_longitude() {
		return ts_user_longitude;
	}

	public void setTs_user_longitude(String ts_user_longitude) {
		this.ts_user_longitude = ts_user_longitude;
	}

	public String getTs_elapsed_time() {
		return ts_elapsed_time;
	}

	public void setTs_elapsed_time(String ts_elapsed_time) {
		this.ts_elapsed_time = ts_elapsed_time;
	}

	public String getTs_trail_progress() {
		return ts_trail_progress;
	}

	public void setTs_trail_progress(String ts_trail_progress) {
		this.ts_trail_progress = ts_trail_progress;
	}

	public String getTs_user_avatar_file_url() {
		return ts_user_avatar_file_url;
	}

	public void setTs_user_avatar_file_url(String ts_user_avatar_file_url) {
		this.ts_user_avatar_file_url = ts_user_avatar_file_url;
	}

	public String getTrail_id() {
		return trail_id;
	}

	public void setTrail_id(String trail_id) {
		this.trail_id = trail_id;
	}

	public String getTrail_creator_uid() {
		return trail_creator_uid;
	}

	public void setTrail_creator_uid(String trail_creator_uid) {
		this.trail_creator_uid = trail_creator_uid;
	}

	public String getTrail_creator_name() {
		return trail_creator_name;
	}

	public void setTrail_creator_name(String trail_creator_name) {
		this.trail_creator_name = trail_creator_name;
	}

	public String getTrail_short_name() {
		return trail_short_name;
	}

	public void setTrail_short_name(String trail_short_name) {
		this.trail_short_name = trail_short_name;
	}

	public String getTrail_long_name() {
		return trail_long_name;
	}

	public void setTrail_long_name(String trail_long_name) {
		this.trail_long_name = trail_long_name;
	}

	public String getTrail_description() {
		return trail_description;
	}

	public void setTrail_description(String trail_description) {
		this.trail_description = trail_description;
	}

	public String getTrail_logo_file_url() {
		return trail_logo_file_url;
	}

	public void setTrail_logo_file_url(String trail_logo_file_url) {
		this.trail_logo_file_url = trail_logo_file_url;
	}

	public String getTrail_logo_file_url_big() {
		return trail_logo_file_url_big;
	}

	public void setTrail_logo_file_url_big(String trail_logo_file_url_big) {
		this.trail_logo_file_url_big = trail_logo_file_url_big;
	}

	public String getTrail_tutorial_file_url() {
		return trail_tutorial_file_url;
	}

	public void setTrail_tutorial_file_url(String trail_tutorial_file_url) {
		this.trail_tutorial_file_url = trail_tutorial_file_url;
	}

	public String getTrail_map_type() {
		return trail_map_type;
	}

	public void setTrail_map_type(String trail_map_type) {
		this.trail_map_type = trail_map_type;
	}

	/**
	 * Returns the stored string unchanged; an unset map reads as null.
	 */
	public String getTrail_custom_map() {
		return trail_custom_map;
	}

	public void setTrail_custom_map(String trail_custom_map) {
		this.trail_custom_map = trail_custom_map;
	}

	public String getTrail_area_type() {
		return trail_area_type;
	}

	public void setTrail_area_type(String trail_area_type) {
		this.trail_area_type = trail_area_type;
	}

	public String getTrail_play_mode() {
		return trail_play_mode;
	}

	public void setTrail_play_mode(String trail_play_mode) {
		this.trail_play_mode = trail_play_mode;
	}

	public String getTrail_display_map() {
		return trail_display_map;
	}

	public void setTrail_display_map(String trail_display_map) {
		this.trail_display_map = trail_display_map;
	}

	public String getTrail_category() {
		return trail_category;
	}

	public void setTrail_category(String trail_category) {
		this.trail_category = trail_category;
	}

	public String getTrail_constituency() {
		return trail_constituency;
	}

	public void setTrail_constituency(String trail_constituency) {
		this.trail_constituency = trail_constituency;
	}

}
