/*
 * Serializable holder of a single description string with a getter and a setter.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Task_upload_media implements Serializable {

	private static final long serialVersionUID = -1786266470255245572L;
	private String upload_description;

	public String getUpload_description() {
		return upload_description;
	}

	public void setUpload_description(String upload_description) {
		this.upload_description = upload_description;
	}

}
