package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback, for LoginOptionActivity: the login outcome.
 */
public interface FacebookCallback<RESULT> {
	public void onSuccess(RESULT result);

	public void onCancel();

	public void onError(FacebookException error);
}
