package com.talrovia.tsrmta.domain;

/**
 * A photo or video upload of one user's task in one trail, kept by FinalDb: pending until success is set.
 */
public class TempUploadMsg {
	/**
	 * The row key in FinalDb.
	 */
	private int id;
	private String userId;
	/**
	 * Together with userId and trailId, this says whose task upload the row is.
	 */
	private String taskId;
	private String trailId;
	/**
	 * false while the upload is pending, true once it has gone through.
	 */
	private boolean success;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getTrailId() {
		return trailId;
	}
	public void setTrailId(String trailId) {
		this.trailId = trailId;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
