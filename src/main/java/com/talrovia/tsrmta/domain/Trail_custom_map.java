/*
 * Serializable holder of a trail id and two map file URLs; Trail carries one of these as its
 * custom map.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Trail_custom_map implements Serializable {

	/**
	 * A fixed uid lets a Trail that nests this object deserialize after compatible changes.
	 */
	private static final long serialVersionUID = 5895704205832363439L;
	/**
	 * This id is separate from Trail's own trail_id, and nothing here keeps the two equal.
	 */
	private String trail_id;
	private String trail_base_map_file_url;
	private String trail_combined_map_file_url;

	public String getTrail_id() {
		return trail_id;
	}

	public void setTrail_id(String trail_id) {
		this.trail_id = trail_id;
	}

	public String getTrail_base_map_file_url() {
		return trail_base_map_file_url;
	}

	public void setTrail_base_map_file_url(String trail_base_map_file_url) {
		this.trail_base_map_file_url = trail_base_map_file_url;
	}

	public String getTrail_combined_map_file_url() {
		return trail_combined_map_file_url;
	}

	public void setTrail_combined_map_file_url(
			String trail_combined_map_file_url) {
		this.trail_combined_map_file_url = trail_combined_map_file_url;
	}

}
