package com.talrovia.tsrmta.domain;

/**
 * Both upload methods return nothing, so the outcome can only be read back through getUploadState.
 */
public abstract interface UploadBean {

	public abstract void uploadPhoto(String source, String trailId,
			String taskId);

	public abstract void uploadVideo(String source, String trailId,
			String taskId);

	public abstract String getUploadState();
}
