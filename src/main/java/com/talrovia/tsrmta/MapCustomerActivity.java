package com.talrovia.tsrmta;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.domain.HotSpot;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.service.TaskSelectService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map type "3": the trail's own map image with the hot spots marked at their x/y pixel
 * coordinates. From the map button it marks every hot spot; from a hot spot it marks that one and
 * its button starts the hot spot's first task.
 */
public class MapCustomerActivity extends BaseActivity {
	private ImageView img_map;
	private Button btn_go;
	private String map_url;
	private String cur_map_enter_type;
	private HotSpotTask hotSpotTask;
	private TaskSelectService taskSelectService;
	private int sequence;
	/**
	 * Stays empty when no hot spots are found, and the map then has no markers.
	 */
	private List<HotSpot> list_hotspots = new ArrayList<HotSpot>();
	private Handler h = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_customer);
		initService();
		initView();
		initData();
	}

	private void initService() {
		Intent intent = getIntent();
		map_url = intent.getStringExtra(Global.MAP_URL);
		cur_map_enter_type = intent.getStringExtra(Global.MAP_ENTER_TYPE);
		// Button entry takes every hot spot from the HOTSPOTS_JSON extra. Hot spot entry takes the
		// task, service and sequence extras, which name the one hot spot and what btn_go starts.
		if (Global.MAP_ENTER_TYPE_VALUE_BUTTON.equals(cur_map_enter_type)) {
			// Null until the hotspot list has loaded once; then the map shows no hot spots.
			String hotspots_json = intent.getStringExtra(Global.HOTSPOTS_JSON);
			if (hotspots_json != null) {
				try {
					list_hotspots = createHotSpotList(new JSONArray(
							hotspots_json));
				} catch (JSONException e) {
					// Bad JSON leaves list_hotspots as the empty list, so the map shows without
					// markers.
					e.printStackTrace();
				}
			}
		} else {
			hotSpotTask = (HotSpotTask) intent
					.getSerializableExtra(Global.TASK);
			taskSelectService = (TaskSelectService) intent
					.getSerializableExtra(Global.TASKSELECTSERVICE);
			// 0 when the extra is missing.
			sequence = intent.getIntExtra(Global.SEQUENCE, 0);
			// The hot spots the hotspot list saved on its last load; only the tapped one is shown.
			List<HotSpot> saved = IOUtils.getHotspots(this);
			if (saved != null) {
				for (HotSpot hotSpot : saved) {
					// Hot spot entry needs the TASKSELECTSERVICE extra with a hotspot id. Only the
					// saved hot spot with that id is kept.
					if (taskSelectService.getHotspotId().equals(
							hotSpot.getHotspot_id())) {
						list_hotspots.add(hotSpot);
					}
				}
			}
		}
	}

	private void initView() {
		img_map = (ImageView) findViewById(R.id.img_map);
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setTypeface(FontUtils.getTypeface(this));
		if (Global.MAP_ENTER_TYPE_VALUE_BUTTON.equals(cur_map_enter_type)) {
			// Button entry has no task to start, so the go button is hidden.
			btn_go.setVisibility(View.GONE);
		}
		btn_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the Google map screen, this screen closes once the task is started.
				selectTaskActivity(hotSpotTask, sequence, taskSelectService);
				finish();
			}
		});
	}

	private void initData() {
		// Offline trails have the map image cached by the download.
		Bitmap bmp = new ImgCacheDao(this).getLocalBitmap(map_url);
		if (bmp != null) {
			showMap(bmp);
		} else {
			// Not cached locally, so the map is fetched in the background.
			new Thread(new ImgDown()).start();
		}
	}

	/**
	 * Draws a marker and the name of each hot spot onto a copy of the map image and shows it.
	 */
	private void showMap(Bitmap bmp) {
		// Canvas needs a mutable bitmap. The markers go onto a copy, so the bitmap handed in is
		// left unchanged.
		Bitmap map = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(map);
		// Markers scale with the map. A 1200x800 map gives 1200/60 + 4 = 24 px radius, and the
		// text size is twice that, 48 px.
		float radius = Math.max(map.getWidth(), map.getHeight()) / 60f + 4;
		Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		dot.setColor(Color.RED);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.BLACK);
		text.setTextSize(radius * 2);
		text.setTypeface(FontUtils.getTypeface(this));
		try {
			for (HotSpot hotSpot : list_hotspots) {
				// Coordinates are pixels of the map image, not of the screen, so the markers scale
				// along with the image.
				float x = Float.parseFloat(hotSpot.getHotspot_onemap_x_coord());
				float y = Float.parseFloat(hotSpot.getHotspot_onemap_y_coord());
				canvas.drawCircle(x, y, radius, dot);
				// The name starts 1.5 radii right of the centre, with its baseline one radius
				// below it.
				canvas.drawText(hotSpot.getHotspot_name(), x + radius * 1.5f,
						y + radius, text);
			}
		} catch (Exception e) {
			// A coordinate that does not parse, or a null name, stops drawing at that hot spot.
			// Markers already drawn stay, and the map is still shown.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		img_map.setImageBitmap(map);
	}

	private List<HotSpot> createHotSpotList(JSONArray jsonArray)
			throws JSONException {
		// Only the name and coordinates are read. A missing key throws and drops the whole list.
		List<HotSpot> list = new ArrayList<HotSpot>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json_hotSpot = jsonArray.getJSONObject(i);
			HotSpot hotSpot = new HotSpot();
			hotSpot.setHotspot_name(json_hotSpot.getString("hotspot_name"));
			hotSpot.setHotspot_onemap_x_coord(json_hotSpot
					.getString("hotspot_onemap_x_coord"));
			hotSpot.setHotspot_onemap_y_coord(json_hotSpot
					.getString("hotspot_onemap_y_coord"));
			list.add(hotSpot);
		}
		return list;
	}

	/**
	 * Fetches the map image in the background and shows it on the main thread; a null bitmap
	 * leaves the map empty.
	 */
	class ImgDown implements Runnable {
		@Override
		public void run() {
			ImageCache imgCache = new ImageCache(MapCustomerActivity.this,
					map_url);
			final Bitmap bmp = imgCache.getBitmap();
			h.post(new Runnable() {
				@Override
				public void run() {
					if (bmp != null) {
						showMap(bmp);
					}
				}
			});
		}
	}
}
