/*
 * Serializable holder of a webpage URL and a description, both null until set.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Task_webpage implements Serializable {
	/**
	 * A fixed uid keeps Java serialization from deriving one.
	 */
	private static final long serialVersionUID = 1790739046435561155L;
	private String webpage_url;
	private String webpage_description;

	public String getWebpage_description() {
		return webpage_description;
	}

	public void setWebpage_description(String webpage_description) {
		this.webpage_description = webpage_description;
	}

	public String getWebpage_url() {
		return webpage_url;
	}

	public void setWebpage_url(String webpage_url) {
		this.webpage_url = webpage_url;
	}

}
