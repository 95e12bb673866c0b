package com.talrovia.tsrmta.domain;

/**
 * Quiz and upload sub kinds; the value is the task's "task_sub_type" text.
 */
public enum TaskSubType {
	/**
	 * Match task_sub_type on getSubType(), not name(): MCQ_Multiple's value is "MCQ_MULTI".
	 */
	FIB("FIB"), SA("SA"), MCQ_Multiple("MCQ_MULTI"), MCQ_Single("MCQ_SINGLE"), Essay("ESSAY"),
	Photo("PHOTO"), Video("VIDEO");

	private final String subType;

	TaskSubType(String subType) {
		this.subType = subType;
	}

	public String getSubType() {
		return subType;
	}
}
