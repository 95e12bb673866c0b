package com.talrovia.tsrmta.ui;

import android.content.Context;

import com.talrovia.tsrmta.domain.Grc;

import java.util.List;

/**
 * Holds the GRC list that TrailListActivity fetches. Nothing attaches it to a view.
 */
public class AdapterGRCList {
	private Context context;
	/**
	 * Kept only; no method of this class reads the list back.
	 */
	private List<Grc> list;

	public AdapterGRCList(Context context) {
		this.context = context;
	}

	public void setList(List<Grc> list) {
		this.list = list;
	}

}
