/*
 * Supplies a fixed four-row menu. getItem gives a text label for each row, and getView pairs it
 * with an icon chosen by position. getItemViewType returns 0 for every position, so each row
 * inflates the item layout and isEnabled is true for all four.
 */
package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdapterTrailTags extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private final Context context;

	public AdapterTrailTags(Context context) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Must agree with the four labels in getItem and the four cases in getView; a larger count
		// would make getItem throw.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// The label list is rebuilt on each call; a position outside 0 to 3 throws
		// IndexOutOfBoundsException.
		List<String> menus = new ArrayList<String>();
		menus.add("เวลา");
		menus.add("เส้นทางในอาคาร");
		menus.add("เส้นทางกลางแจ้ง");
		menus.add("เส้นทางทั้งหมด");
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Item views get the custom font on tv_tag once, at inflation; later binds only change
			// text and icon.
			if (getItemViewType(position) == 0) {
				convertView = layoutInflater.inflate(
						R.layout.adapter_trail_tags_item, null);
				((TextView) Utils.getChildView(convertView, R.id.tv_tag)).setTypeface(FontUtils
						.getTypeface(context));
			} else {
				convertView = layoutInflater.inflate(R.layout.listheader, null);
				((TextView) convertView).setTypeface(FontUtils
						.getTypeface(context));
			}
		}

		// text
		((TextView) Utils.getChildView(convertView, R.id.tv_tag)).setText(getItem(position)
				.toString());

		// The icon is set on every bind, so a recycled view always loses the icon of the row it
		// last showed.
		switch (position) {
		case 0:
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.menu_time);
			break;
		case 1:
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.menu_indoor);
			break;
		case 2:
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.menu_outdoor);
			break;
		case 3:
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.menu_all_trail);
			break;
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only type-0 rows are selectable.
		return getItemViewType(position) == 0;
	}
}
