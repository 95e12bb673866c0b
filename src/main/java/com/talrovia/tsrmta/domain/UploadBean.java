/*
 * Contract for uploading a photo or a video from a source string under a trail id and a task id,
 * and for reporting the upload state as a string.
 */
package com.talrovia.tsrmta.domain;

public interface UploadBean {

	public void uploadPhoto(String source, String trailId,
			String taskId);

	public void uploadVideo(String source, String trailId,
			String taskId);

	public String getUploadState();
}
