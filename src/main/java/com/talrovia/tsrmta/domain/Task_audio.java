/*
 * Serializable holder of an audio file URL and a description, both null until set.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Task_audio implements Serializable {

	/**
	 * A fixed uid keeps Java serialization from deriving one.
	 */
	private static final long serialVersionUID = 5579270755875131046L;

	private String audio_file_url;
	private String audio_description;

	public String getAudio_description() {
		return audio_description;
	}

	public void setAudio_description(String audio_description) {
		this.audio_description = audio_description;
	}

	public String getAudio_file_url() {
		return audio_file_url;
	}

	public void setAudio_file_url(String audio_file_url) {
		this.audio_file_url = audio_file_url;
	}

}
