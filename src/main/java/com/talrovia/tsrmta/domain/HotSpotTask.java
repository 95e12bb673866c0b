/*
 * Groups one task's identity fields with one slot for each kind of task content. The identity
 * fields are id, name, type, sub-type, sequence and an AR 3D string. The content slots are
 * article, quiz, AR card, audio, upload media, video, webpage and 3D AR. Nothing here ties the
 * filled slot to task_type; any slot may be null. Serializing an instance requires every non-null
 * content object to be Serializable as well.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

/**
 * HotSpot 的Task
 */
public class HotSpotTask implements Serializable{
	private static final long serialVersionUID = -1491961728796565L;
	private String task_id;
	private String task_name;
	private String task_type;
	private String task_sub_type;
	private String task_sequence;
	/**
	 * A plain String, separate from the task_3d_ar object field below, though the names are close.
	 */
	private String task_ar_3d;
	private Task_article task_article;
	// taskQuiz
	private TaskQuiz taskQuiz;
	private Task_ar_card task_ar_card;
	private Task_audio task_audio;
	private Task_upload_media task_upload_media;
	private Task_video task_video;
	private Task_webpage task_webpage;
	/**
	 * Content object for 3D AR tasks, read through getTask_3d_ar; it is not the task_ar_3d string.
	 */
	private Task_3D_ar task_3d_ar;
	
	
	/**
	 * The quiz slot uses camelCase accessor names, unlike the other content slots.
	 */
	public TaskQuiz getTaskQuiz() {
		return taskQuiz;
	}
	public Task_3D_ar getTask_3d_ar() {
		return task_3d_ar;
	}
	public void setTask_3d_ar(Task_3D_ar task_3d_ar) {
		this.task_3d_ar = task_3d_ar;
	}
	public void setTaskQuiz(TaskQuiz taskQuiz) {
		this.taskQuiz = taskQuiz;
	}
	public String getTask_id() {
		return task_id;
	}
	public void setTask_id(String taskId) {
		task_id = taskId;
	}
	public String getTask_name() {
		return task_name;
	}
	public void setTask_name(String taskName) {
		task_name = taskName;
	}
	public String getTask_type() {
		return task_type;
	}
	public void setTask_type(String taskType) {
		task_type = taskType;
	}
	public String getTask_sub_type() {
		return task_sub_type;
	}
	public void setTask_sub_type(String taskSubType) {
		task_sub_type = taskSubType;
	}
	public String getTask_sequence() {
		return task_sequence;
	}
	public void setTask_sequence(String taskSequence) {
		task_sequence = taskSequence;
	}
	public String getTask_ar_3d() {
		return task_ar_3d;
	}
	public void setTask_ar_3d(String taskAr3d) {
		task_ar_3d = taskAr3d;
	}
	
	public Task_article getTask_article() {
			return task_article;
		}
	public void setTask_article(Task_article taskArticle) {
		task_article = taskArticle;
	}
	public Task_ar_card getTask_ar_card() {
		return task_ar_card;
	}
	public void setTask_ar_card(Task_ar_card taskArCard) {
		task_ar_card = taskArCard;
	}
	public Task_audio getTask_audio() {
		return task_audio;
	}
	public void setTask_audio(Task_audio taskAudio) {
		task_audio = taskAudio;
	}
	public Task_upload_media getTask_upload_media() {
		return task_upload_media;
	}
	public void setTask_upload_media(Task_upload_media taskUploadMedia) {
		task_upload_media = taskUploadMedia;
	}
	public Task_video getTask_video() {
		return task_video;
	}
	public void setTask_video(Task_video taskVideo) {
		task_video = taskVideo;
	}
	public Task_webpage getTask_webpage() {
		return task_webpage;
	}
	public void setTask_webpage(Task_webpage taskWebpage) {
		task_webpage = taskWebpage;
	}
	
	
	
}
