/*
 * Serializable holder for a quiz: four strings and a list of TaskQuizOption entries, set and read
 * only through accessors.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;
import java.util.List;

public class TaskQuiz implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * existing streams stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -1620038271362779891L;
	private String quiz_question;
	private String quiz_image_file_url;
	private String quiz_correct_action;
	private String quiz_incorrect_action;

	/**
	 * Serializing a TaskQuiz also writes this list and its TaskQuizOption elements, which are
	 * Serializable too. The List implementation put here must itself be serializable. The field is
	 * null until set.
	 */
	private List<TaskQuizOption> list_quiz_option;

	public String getQuiz_question() {
		return quiz_question;
	}

	public void setQuiz_question(String quiz_question) {
		this.quiz_question = quiz_question;
	}

	public String getQuiz_image_file_url() {
		return quiz_image_file_url;
	}

	public void setQuiz_image_file_url(String quiz_image_file_url) {
		this.quiz_image_file_url = quiz_image_file_url;
	}

	public String getQuiz_correct_action() {
		return quiz_correct_action;
	}

	public void setQuiz_correct_action(String quiz_correct_action) {
		this.quiz_correct_action = quiz_correct_action;
	}

	public String getQuiz_incorrect_action() {
		return quiz_incorrect_action;
	}

	public void setQuiz_incorrect_action(String quiz_incorrect_action) {
		this.quiz_incorrect_action = quiz_incorrect_action;
	}

	public List<TaskQuizOption> getList_quiz_option() {
		return list_quiz_option;
	}

	public void setList_quiz_option(List<TaskQuizOption> list_quiz_option) {
		this.list_quiz_option = list_quiz_option;
	}

}
