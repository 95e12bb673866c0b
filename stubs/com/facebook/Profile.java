package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's Profile, for LoginOptionActivity: the signed-in account's profile.
 * setCurrentProfile (called by login.LoginManager) tells the live ProfileTrackers of a change.
 */
public class Profile {
	private static Profile currentProfile;
	private final String id;
	private final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = currentProfile;
		if (old == profile) {
			return;
		}
		currentProfile = profile;
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.tracking)) {
			// Trackers are called at once, not through the SDK's broadcast.
			tracker.onCurrentProfileChanged(old, profile);
		}
	}

	public String getName() {
		return name;
	}

	public Uri getProfilePictureUri(int width, int height) {
		return new Uri.Builder().scheme("https").authority("graph.facebook.com").appendPath(id).appendPath("picture")
				.appendQueryParameter("width", String.valueOf(width))
				.appendQueryParameter("height", String.valueOf(height)).build();
	}
}
