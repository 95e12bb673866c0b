package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken, for LoginOptionActivity: the token and user id of
 * the account login.LoginManager signs in.
 */
public class AccessToken {
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
