/*
 * Holds the signed-in user's seven text fields with a plain getter and setter for each; nothing is
 * checked, defaulted or derived, so every field stays null until set.
 */
package com.talrovia.tsrmta.domain;

/**
 * The signed-in user, as the server's "user" object gives it.
 */
public class User {
	private String class_name;
	private String school_long_name;
	private String user_avatar_file_url;
	/**
	 * Appended to the hotspot leaderboard URL as its user query parameter; a null id would be
	 * appended as the text null.
	 */
	private String user_id;
	private String user_name;
	private String user_nickname;
	private String user_role;

	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public String getSchool_long_name() {
		return school_long_name;
	}
	public void setSchool_long_name(String school_long_name) {
		this.school_long_name = school_long_name;
	}
	public String getUser_avatar_file_url() {
		return user_avatar_file_url;
	}
	public void setUser_avatar_file_url(String user_avatar_file_url) {
		this.user_avatar_file_url = user_avatar_file_url;
	}
	/**
	 * Returned as stored, with no trimming or check that it is set.
	 */
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_nickname() {
		return user_nickname;
	}
	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}
	public String getUser_role() {
		return user_role;
	}
	public void setUser_role(String user_role) {
		this.user_role = user_role;
	}
}
