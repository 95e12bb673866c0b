/*
 * Serializable holder of an article description and an image file URL, each null until its setter
 * is called.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Task_article implements Serializable {
	/**
	 * A fixed uid keeps streams compatible across compatible field changes.
	 */
	private static final long serialVersionUID = -4672014136301646315L;
	private String article_description;
	private String article_image_file_url;

	public String getArticle_description() {
		return article_description;
	}

	public void setArticle_description(String article_description) {
		this.article_description = article_description;
	}

	public String getArticle_image_file_url() {
		return article_image_file_url;
	}

	public void setArticle_image_file_url(String article_image_file_url) {
		this.article_image_file_url = article_image_file_url;
	}

}
