package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager, for LoginOptionActivity. The stand-in login
 * starts no activity, so there is no result to take here: login.LoginManager calls the registered
 * callback itself.
 */
public class CallbackManager {
	/**
	 * Does nothing, unlike the SDK, which passes the result to the registered callbacks.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
