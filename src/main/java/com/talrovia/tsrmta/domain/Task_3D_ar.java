/*
 * Serializable holder of four strings, a marker file name, two file URLs and a description, read
 * and written only through accessors. Every field starts null.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Task_3D_ar implements Serializable {
	/**
	 * A fixed uid lets serialized instances stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = -6397200696974849576L;
	private String ar_marker_file_name;
	private String ar_object_file_url;
	private String ar_texture_file_url;
	private String ar_description;

	public String getAr_marker_file_name() {
		return ar_marker_file_name;
	}

	public void setAr_marker_file_name(String ar_marker_file_name) {
		this.ar_marker_file_name = ar_marker_file_name;
	}

	public String getAr_object_file_url() {
		return ar_object_file_url;
	}

	public void setAr_object_file_url(String ar_object_file_url) {
		this.ar_object_file_url = ar_object_file_url;
	}

	public String getAr_texture_file_url() {
		return ar_texture_file_url;
	}

	public void setAr_texture_file_url(String ar_texture_file_url) {
		this.ar_texture_file_url = ar_texture_file_url;
	}

	public String getAr_description() {
		return ar_description;
	}

	public void setAr_description(String ar_description) {
		this.ar_description = ar_description;
	}

}
