/*
 * Backs a list of hot spots. Each row shows a spot's name and its distance from
 * ActivityShowDistance.curLocation, on a locked or normal background picked from the spot's
 * status. Rows come out in reverse list order, so the last hot spot shows first. Text size and
 * padding scale with the screen height read once in the constructor. setList only swaps the list
 * reference, so the caller has to trigger a redraw itself.
 */
package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrovia.tsrmta.ActivityShowDistance;
import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.MapUtils;
import com.talrovia.tsrmta.domain.HotSpot;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterShowDistance extends BaseAdapter {
	private Context context;
	private int screen_height;
	private int screen_width;
	private List<HotSpot> list;
	private LayoutInflater layoutInflater;
	/**
	 * Empty list held from construction until setList supplies data, so getCount returns 0 instead
	 * of reading a null list.
	 */
	private List<HotSpot> temp = new ArrayList<>();
	private DecimalFormat df = new DecimalFormat("#.0");

	public AdapterShowDistance(Context context) {
		this.context = context;
		screen_height = DensityUtils.getScreenHeight(context);
		screen_width = DensityUtils.getScreenWidth(context);
		this.list = temp;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<HotSpot> getList() {
		return list;
	}

	public void setList(List<HotSpot> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the HotSpot; callers needing the spot must index the
		// list themselves, keeping the reversal in mind.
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
			convertView = layoutInflater.inflate(
					R.layout.adapter_show_distance, null);
			ViewHolder vh = new ViewHolder();
			vh.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_soptname);
			// Text size is given in raw pixels as 4.25% of screen height; a 1280px-tall screen
			// gives 54.4px for both labels.
			vh.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (screen_height * 0.0425));
			vh.tv_distance.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (screen_height * 0.0425));
			vh.tv_distance.setTypeface(FontUtils.getTypeface(context));
			vh.tv_name.setTypeface(FontUtils.getTypeface(context));
			// set padding
			int convertView_paddings = (int) (screen_height * 0.025);
			convertView.setPadding(convertView_paddings, convertView_paddings,
					convertView_paddings, convertView_paddings);

			// save the views
			convertView.setTag(vh);
		}

		// set values of views
		ViewHolder vh = (ViewHolder) convertView.getTag();
		// Index is reversed: with 5 spots, position 0 reads index 4 and position 4 reads index 0.
		HotSpot hotSpot = list.get(list.size() - 1 - position);
		// Until a location fix is stored the row shows a placeholder instead of a distance.
		if (ActivityShowDistance.curLocation == null) {
			vh.tv_distance.setText("locating...");
		} else {
			// Hot spot coordinates are held as strings and parsed here, so a non-numeric value
			// throws NumberFormatException during binding.
			float distance = MapUtils.caculateDistanceGoogleAPI(
					ActivityShowDistance.curLocation.getLatitude(),
					ActivityShowDistance.curLocation.getLongitude(),
					Double.parseDouble(hotSpot.getHotspot_latitude()),
					Double.parseDouble(hotSpot.getHotspot_longitude()));
			String s = "";
			// Distances over 1000 m switch to km with one decimal, for example 2345 becomes
			// "2.3km"; 640 stays in metres as "640.0m", and exactly 1000 gives "1000.0m".
			if (distance > 1000) {
				s = df.format(distance / 1000) + "km";
			} else {
				s = df.format(distance) + "m";
			}
			vh.tv_distance.setText(s);
		}
		vh.tv_name.setText(hotSpot.getHotspot_name());
		if ("Locked".equals(hotSpot.getHotspot_status())) {
			convertView.setBackgroundResource(R.drawable.distance_show_bg_lock);
		} else {
			convertView.setBackgroundResource(R.drawable.distance_show_bg);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tv_distance;
		public TextView tv_name;
	}

}
