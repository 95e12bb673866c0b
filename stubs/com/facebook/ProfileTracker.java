package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's ProfileTracker, for LoginOptionActivity: tracks from its
 * construction until stopTracking; Profile.setCurrentProfile calls onCurrentProfileChanged.
 */
public abstract class ProfileTracker {
	static final List<ProfileTracker> tracking = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
		tracking.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public boolean isTracking() {
		return tracking.contains(this);
	}

	public void stopTracking() {
		tracking.remove(this);
	}
}
