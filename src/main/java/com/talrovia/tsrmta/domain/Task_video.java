/*
 * Serializable holder of a video file URL and a description, both null until set.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Task_video implements Serializable {
	/**
	 * A fixed uid keeps Java serialization from deriving one.
	 */
	private static final long serialVersionUID = 7126536828030659159L;
	private String video_file_url;
	private String video_description;

	public String getVideo_description() {
		return video_description;
	}

	public void setVideo_description(String video_description) {
		this.video_description = video_description;
	}

	public String getVideo_file_url() {
		return video_file_url;
	}

	public void setVideo_file_url(String video_file_url) {
		this.video_file_url = video_file_url;
	}

}
