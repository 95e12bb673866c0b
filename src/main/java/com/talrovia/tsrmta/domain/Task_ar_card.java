/*
 * Serializable holder of a marker file name and a description, with plain accessors; both fields
 * are null until set.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Task_ar_card implements Serializable {

	/**
	 * A fixed uid keeps Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 4097507017561798880L;
	private String ar_marker_file_name;
	private String ar_description;

	public String getAr_description() {
		return ar_description;
	}

	public void setAr_description(String ar_description) {
		this.ar_description = ar_description;
	}

	public String getAr_marker_file_name() {
		return ar_marker_file_name;
	}

	public void setAr_marker_file_name(String ar_marker_file_name) {
		this.ar_marker_file_name = ar_marker_file_name;
	}
}
