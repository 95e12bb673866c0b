package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Replacement for PullToRefresh's PullToRefreshListView, for TrailListActivity (layout
 * activity_trail_list): a ListView whose one empty, unselectable header row (the library's refresh
 * row) puts adapter item i at position i + 1. The code only uses Mode.DISABLED, so it never refreshes.
 */
public class PullToRefreshListView extends ListView {
	private PullToRefreshBase.Mode mode;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeaderView(new View(context), null, false);
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		this.mode = mode;
	}
}
