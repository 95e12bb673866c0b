/*
 * Serializable holder of a trail's descriptive fields: fourteen strings plus a nested
 * Trail_custom_map. They are set and read only through accessors, with no parsing or checks.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Trail implements Serializable {

	/**
	 * A fixed uid keeps serialized trails readable after compatible field changes.
	 */
	private static final long serialVersionUID = 5855574748872251824L;
	private String trail_id;
	private String trail_creator_name;
	private String trail_short_name;
	private String trail_long_name;
	private String trail_description;
	private String trail_logo_file_url;
	private String trail_logo_file_url_big;
	private String trail_tutorial_file_url;
	/**
	 * The map type, area type, play mode and display map are plain strings. No set of allowed
	 * values is enforced here, so any string, including null, is stored as given.
	 */
	private String trail_map_type;
	/**
	 * This is the only field that is an object. Since Trail_custom_map is also Serializable,
	 * serializing a Trail writes the nested map with it; a null map is written as null.
	 */
	private Trail_custom_map trail_custom_map;
	private String trail_area_type;
	private String trail_play_mode;
	private String trail_display_map;
	/**
	 * The ts_user fields are set independently of trail_id and trail_creator_name; nothing in this
	 * class ties a user to the trail or its creator.
	 */
	private String ts_user_id;
	private String ts_user_name;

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

	public String getTrail_id() {
		return trail_id;
	}

	public void setTrail_id(String trail_id) {
		this.trail_id = trail_id;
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
	 * Returns the same nested object that is stored, so changes made through it show up in this
	 * Trail.
	 */
	public Trail_custom_map getTrail_custom_map() {
		return trail_custom_map;
	}

	public void setTrail_custom_map(Trail_custom_map trail_custom_map) {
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

}
