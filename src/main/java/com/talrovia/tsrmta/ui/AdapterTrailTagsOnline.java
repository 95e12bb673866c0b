/*
 * Supplies an eleven-row navigation menu that mixes section headers with tappable items.
 * getItemViewType marks positions 0, 2 and 9 as headers (type 1) and the rest as items (type 0).
 * getView inflates the matching layout only for a fresh view, then fills text and icon by
 * position. isEnabled lets only item rows be selected. Because the ListView recycles views per
 * type, a reused view always has the layout its position expects.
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

/**
 * Trail Tags for online version
 */
public class AdapterTrailTagsOnline extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private final Context context;

	public AdapterTrailTagsOnline(Context context) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Count, getItemViewType and the switch in getView must agree; adding a row means updating
		// all three.
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, position 2 returns 1 and is bound as the "Categories" header, while
		// position 3 returns 0 and becomes the "Arts & Culture" item.
		switch (position) {
		case 0:
		case 2:
		case 9:
			return 1;
		default:
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types give the ListView separate recycle pools, so getItemViewType must only return
		// 0 or 1.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; click handlers identify rows by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				convertView = layoutInflater.inflate(
						R.layout.adapter_trail_tags_item, null);
				((TextView) Utils.getChildView(convertView, R.id.tv_tag))
						.setTypeface(FontUtils.getTypeface(context));
			} else {
				// The header layout's root is itself a TextView, so it is cast directly to set the
				// font.
				convertView = layoutInflater.inflate(R.layout.listheader, null);
				((TextView) convertView).setTypeface(FontUtils
						.getTypeface(context));
			}
		}

		// Header cases set only the header text; item cases set both label and icon, overwriting
		// whatever a recycled view last showed.
		switch (position) {
		case 0:
			((TextView) Utils.getChildView(convertView, R.id.header))
					.setText("Trails");
			break;
		case 1:
			((TextView) Utils.getChildView(convertView, R.id.tv_tag))
					.setText("All Trails");
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.tsdesk);
			break;
		case 2:
			((TextView) Utils.getChildView(convertView, R.id.header))
					.setText("Categories");
			break;
		case 3:
			((TextView) Utils.getChildView(convertView, R.id.tv_tag))
					.setText("Arts & Culture");
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.icon_arts_culture);
			break;
		case 4:
			((TextView) Utils.getChildView(convertView, R.id.tv_tag))
					.setText("Food");
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.icon_food);
			break;
		case 5:
			((TextView) Utils.getChildView(convertView, R.id.tv_tag))
					.setText("Heritage");
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.icon_heritage);
			break;
		case 6:
			((TextView) Utils.getChildView(convertView, R.id.tv_tag))
					.setText("Sports & Lifestyle");
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.icon_sports);
			break;
		case 7:
			((TextView) Utils.getChildView(convertView, R.id.tv_tag))
					.setText("Others");
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.icon_others);
			break;
		case 8:
			((TextView) Utils.getChildView(convertView, R.id.tv_tag))
					.setText("GRC");
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.icon_grc);
			break;
		case 9:
			((TextView) Utils.getChildView(convertView, R.id.header))
					.setText("Account");
			break;
		case 10:
			((TextView) Utils.getChildView(convertView, R.id.tv_tag))
					.setText("Sign Out");
			((ImageView) Utils.getChildView(convertView, R.id.img_tag))
					.setImageResource(R.drawable.icon_sign_out);
			break;
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled per row, which keeps headers from being
		// clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0;
	}
}
