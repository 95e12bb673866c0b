package com.handmark.pulltorefresh.library;

/**
 * Replacement for PullToRefresh's PullToRefreshBase, for TrailListActivity: holds the Mode it sets.
 */
public class PullToRefreshBase {
	public static enum Mode {
		DISABLED
	}
}
