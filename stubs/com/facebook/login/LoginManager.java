package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager, for LoginOptionActivity: no sign-in service here.
 * A login is cancelled (onCancel) unless a test has called setTestAccount; then, on the main
 * thread, the registered callback gets onSuccess and after it the live ProfileTrackers get the
 * new profile, as on a device. logOut clears the current profile.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private static String testToken;
	private static String testUserId;
	private static String testName;
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	/** For tests: the account the next logins sign in; a null token makes them cancelled again. */
	public static void setTestAccount(String token, String userId, String name) {
		testToken = token;
		testUserId = userId;
		testName = name;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * The activity and permissions are ignored; the SDK starts a login activity with them.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (testToken == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(new LoginResult(new AccessToken(testToken, testUserId)));
					Profile.setCurrentProfile(new Profile(testUserId, testName));
				}
			}
		});
	}

	public void logOut() {
		Profile.setCurrentProfile(null);
	}
}
