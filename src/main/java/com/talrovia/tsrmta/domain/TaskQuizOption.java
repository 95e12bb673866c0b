/*
 * Serializable holder for one quiz option: string ids and texts, an answer flag, an integer score
 * and sequence, and two extra boolean flags, all with plain accessors.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class TaskQuizOption implements Serializable {

	/**
	 * Kept fixed so serialized options stay readable when compatible fields are added.
	 */
	private static final long serialVersionUID = -2969506172796007736L;
	private String quiz_id;
	private String option_id;
	private String option_name;
	/**
	 * Defaults to false, so an option reads as not an answer until its setter is called.
	 */
	private boolean option_is_answer;
	/**
	 * option_score and option_sequence are ints, so unset values read as 0 rather than null, and 0
	 * cannot be told apart from an explicit zero.
	 */
	private int option_score;
	private String option_status;
	private String option_answer;
	private String option_keywords;
	private int option_sequence;
	/**
	 * Both flags start false explicitly. Because they are not transient, they are written with the
	 * other fields whenever the option is serialized.
	 */
	private boolean showRight = false;
	private boolean canShowImage = false;

	public boolean isShowRight() {
		return showRight;
	}

	public void setShowRight(boolean showRight) {
		this.showRight = showRight;
	}

	public boolean isCanShowImage() {
		return canShowImage;
	}

	public void setCanShowImage(boolean canShowImage) {
		this.canShowImage = canShowImage;
	}

	public String getOption_answer() {
		return option_answer;
	}

	public void setOption_answer(String option_answer) {
		this.option_answer = option_answer;
	}

	public String getOption_keywords() {
		return option_keywords;
	}

	public void setOption_keywords(String option_keywords) {
		this.option_keywords = option_keywords;
	}

	public String getOption_id() {
		return option_id;
	}

	public void setOption_id(String option_id) {
		this.option_id = option_id;
	}

	public String getQuiz_id() {
		return quiz_id;
	}

	public void setQuiz_id(String quiz_id) {
		this.quiz_id = quiz_id;
	}

	public String getOption_name() {
		return option_name;
	}

	public void setOption_name(String option_name) {
		this.option_name = option_name;
	}

	public boolean isOption_is_answer() {
		return option_is_answer;
	}

	public void setOption_is_answer(boolean option_is_answer) {
		this.option_is_answer = option_is_answer;
	}

	public int getOption_score() {
		return option_score;
	}

	public void setOption_score(int option_score) {
		this.option_score = option_score;
	}

	public String getOption_status() {
		return option_status;
	}

	public void setOption_status(String option_status) {
		this.option_status = option_status;
	}

	public int getOption_sequence() {
		return option_sequence;
	}

	public void setOption_sequence(int option_sequence) {
		this.option_sequence = option_sequence;
	}

}
