package com.talrovia.tsrmta.domain;

/**
 * The kinds of task a hotspot holds; the value is the task's "task_type" text.
 */
public enum TaskType {
	/**
	 * Match task_type on getType(), not name(): ThreeD_AR's value is "AR_3D", Listen_Audio's is
	 * "AUDIO".
	 */
	Article("ARTICLE"), Listen_Audio("AUDIO"), Quiz("QUIZ"), Scan_AR_Card("AR_CARD"), ThreeD_AR("AR_3D"),
	Upload_Media("UPLOAD"), Watch_Video("VIDEO"), Webpage("WEBPAGE");

	private final String type;

	TaskType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
