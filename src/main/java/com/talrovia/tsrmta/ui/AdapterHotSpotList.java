package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.domain.HotSpot;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the hot spots of the current trail, in list order: name and status label
 * ("Locked", "Incomplete" or "Complete").
 */
public class AdapterHotSpotList extends BaseAdapter {
	/**
	 * Empty starting list; getList returns this same object until setList is called.
	 */
	private List<HotSpot> temp = new ArrayList<>();

	private Context context;
	private LayoutInflater layoutInflater;
	private List<HotSpot> list;

	public AdapterHotSpotList(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts on an empty list so getCount works before setList is called.
		list = temp;
	}

	public List<HotSpot> getList() {
		return list;
	}

	/**
	 * The view is refreshed right away; the caller does not call notifyDataSetChanged.
	 */
	public void setList(List<HotSpot> list) {
		// Kept as passed, not copied; a null here makes getCount throw on the next redraw.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the HotSpot; the item itself is getList().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ViewHolder that stores the views the layout contains
		if (convertView == null) {
			// Inflated without a parent, so the width and height set on the layout's root are not
			// applied.
			convertView = layoutInflater.inflate(
					R.layout.adapter_hotspot_list, null);
			ViewHolder vh = new ViewHolder();
			vh.tv_name = (TextView) convertView
					.findViewById(R.id.tv_hotspot_name);
			vh.tv_status = (TextView) convertView
					.findViewById(R.id.tv_hotspot_status);
			vh.tv_name.setTypeface(FontUtils.getTypeface(context));
			vh.tv_status.setTypeface(FontUtils.getTypeface(context));

			// save the views
			convertView.setTag(vh);
		}

		// set values of views
		ViewHolder vh = (ViewHolder) convertView.getTag();
		HotSpot hotSpot = list.get(position);
		vh.tv_name.setText(hotSpot.getHotspot_name());
		// The status is shown as stored on the HotSpot, with no lookup here.
		vh.tv_status.setText(hotSpot.getHotspot_status());
		return convertView;
	}

	class ViewHolder {
		public TextView tv_name;
		public TextView tv_status;
	}

}
