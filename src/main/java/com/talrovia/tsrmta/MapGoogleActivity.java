/*
 * Shows hotspots on a Google map with the user's live position, distance callouts and a way into
 * the hotspot's task screen. onCreate either skips the map and forwards straight to the task
 * screen when the intent marks offline mode, or checks Play services and then runs setup in a
 * fixed order: map, location client, initService (reads the intent extras), initData (markers and
 * framing), initView (buttons). The enter-type extra picks one of two modes: button mode parses
 * many hotspots from JSON and maps each marker to its own callout, and hotspot mode shows one spot
 * whose callout distance decides whether the check-in success popup may open. curLocation, filled
 * by location updates, is shared by the buttons, the callouts and the framing. A sensor listener
 * turns the camera bearing while navigating, until another camera action removes it.
 */
package com.talrovia.tsrmta;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.MapUtils;
import com.talrovia.tsrmta.Utlis.SensorUtils;
import com.talrovia.tsrmta.domain.HotSpot;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.TaskSubType;
import com.talrovia.tsrmta.domain.TaskType;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;
import com.talrovia.tsrmta.ui.ViewGeoCodeShow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGoogleActivity extends FragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		GoogleMap.OnMyLocationButtonClickListener, LocationListener {

	private TaskSelectService taskSelectService;
	private HotSpotTask hotSpotTask;
	private static final int padding = 50;
	private LocationClient mLocationClient;
	/**
	 * Shared by every instance and passed to requestLocationUpdates in onConnected: updates about
	 * every 5000 ms, accepted as often as every 16 ms, at high accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private GoogleMap mMap;
	private Button btn_current;
	private Button btn_navigate;
	private String cur_map_enter_type = null;
	private Intent intent;
	private List<ViewGeoCodeShow> list_geoCode_show;
	/**
	 * Filled by createHotSpotList in the same order as list_hotspots. A point is added only after
	 * its parsing succeeds, so both lists keep the same length and index i pairs them in initData.
	 */
	private List<LatLng> list_user_point = new ArrayList<LatLng>();
	/**
	 * Button mode only: each marker maps to the callout view that getInfoWindow fills and returns
	 * for it.
	 */
	private Map<Marker, ViewGeoCodeShow> infoWindow = new HashMap<Marker, ViewGeoCodeShow>();
	/**
	 * Null until onConnected's last known location or the first onLocationChanged; each button and
	 * callout checks it before use.
	 */
	private Location curLocation;
	private Button btn_show_all;
	private Button btn_hotspot;
	/**
	 * One decimal place, e.g. 1234.5 m becomes 1.2345 and shows as "1.2km", and 999 shows as
	 * "999.0m".
	 */
	private DecimalFormat df = new DecimalFormat("#.0");
	/**
	 * Cleared after the check-in popup has been shown once.
	 */
	private boolean isFirstShow = true;
	private Popwindow_check_in popwindow_check_in;
	private Popwindow_check_in_success popwindow_check_in_success;
	private ViewGeoCodeShow geoCodeShow;
	private String hotspot_name;
	private double spot_lati;
	private double spot_long;
	/**
	 * Built in initService from the HOTSPOT_POINT extra; hotspot mode only.
	 */
	private LatLng spot_point;
	private List<HotSpot> list_hotspots = null;
	private View popView;
	private int screen_height;
	private int screen_width;
	private View root;
	private SensorUtils sensorUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Offline mode builds no map: it reads the task and service, opens the task screen at
		// sequence 0 and closes this activity.
		if (HttpSend.isOffline(getIntent().getExtras())) {
			hotSpotTask = (HotSpotTask) this.getIntent().getSerializableExtra(
					Global.TASK);
			taskSelectService = (TaskSelectService) this.getIntent()
					.getSerializableExtra(Global.TASKSELECTSERVICE);
			selectTaskActivity(hotSpotTask, 0);
			finish();
		} else {
			setContentView(R.layout.activity_google_map);
			// The four listed codes show Play services' own error dialog (request code 4242) and
			// skip all setup, so the map, client and sensor helper stay null. Success and any
			// other code fall to default.
			int isAvail = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());
			Log.wtf("GPSERVICES", "Error Code? = " + isAvail);
			switch (isAvail) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case ConnectionResult.SERVICE_DISABLED:
			case ConnectionResult.SERVICE_INVALID:
				Log.wtf("GPSERVICES", "CAsed? = " + isAvail);
				GooglePlayServicesUtil.getErrorDialog(isAvail, this, 4242)
						.show();
				break;
			default:
				// initService must come before initData and initView, which read the enter type,
				// hotspot data, callout views and sensor helper it sets up; the map must exist
				// before initData adds markers.
				setUpMapIfNeeded();
				setUpLocationClientIfNeeded();
				initService();
				initData();
				initView();
				break;
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Map and client are created lazily here again, since a null map from the fragment can be
		// retried. connect() leads to onConnected or onConnectionFailed.
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		mLocationClient.connect();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationClient != null) {
			// Disconnecting also ends the updates requested in onConnected.
			mLocationClient.disconnect();
		}
	}

	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 */
	private Handler h = new Handler();

	private void initData() {
		// One marker per hotspot. Index i pairs list_user_point, list_hotspots and
		// list_geoCode_show, all built in the same order in initService. The callout's second text
		// stays empty here, and getInfoWindow later sets the distance.
		if (cur_map_enter_type.equals(Global.MAP_ENTER_TYPE_VALUE_BUTTON)) {
			for (int i = 0; i < list_hotspots.size(); i++) {
				Marker marker = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.poi_1)).position(
						list_user_point.get(i)));
				HotSpot h = list_hotspots.get(i);
				ViewGeoCodeShow viewGeo = list_geoCode_show.get(i);
				viewGeo.setMsg(h.getHotspot_name(), "");
				infoWindow.put(marker, list_geoCode_show.get(i));
			}
		} else if (cur_map_enter_type.equals(Global.MAP_ENTER_TYPE_VALUE_HOTSPOT)) {
			mMap.addMarker(new MarkerOptions().icon(
					BitmapDescriptorFactory.fromResource(R.drawable.poi_1))
					.position(spot_point));
			// Without a fix the distance stays 0, so with a positive range the arrow shows, e.g.
			// range 50 gives 0 <= 50.
			double distance = 0;
			if (curLocation != null) {
				distance = MapUtils.caculateDistanceGoogleAPI(
						curLocation.getLatitude(), curLocation.getLongitude(),
						spot_lati, spot_long);
				geoCodeShow.setMsg(hotspot_name,
						distance > 1000 ? (df.format(distance / 1000) + "km")
								: (df.format(distance) + "m"));
			} else {
				geoCodeShow.setMsg(hotspot_name, "locating...");
			}
			// A range below 1 (e.g. 0) shows the arrow at any distance; otherwise it shows only
			// within the range.
			if (IOUtils.getRange(MapGoogleActivity.this) < 1) {
				geoCodeShow.setArrowVisible(true);
			} else if (distance <= IOUtils.getRange(MapGoogleActivity.this)) {
				geoCodeShow.setArrowVisible(true);
			} else {
				geoCodeShow.setArrowVisible(false);
			}
		}
		// newLatLngBounds with only a padding needs the map to be laid out first, so framing is
		// put off 800 ms rather than run during onCreate.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				showAll();
			}
		}, 800);
	}

	private void initView() {
		root = findViewById(R.id.root);
		btn_current = (Button) findViewById(R.id.btn_show_current);
		btn_navigate = (Button) findViewById(R.id.btn_navigate);
		btn_show_all = (Button) findViewById(R.id.btn_show_all);
		btn_hotspot = (Button) findViewById(R.id.btn_show_hotspot);
		// The jump-to-hotspot button exists only in hotspot mode.
		if (cur_map_enter_type.equals(Global.MAP_ENTER_TYPE_VALUE_BUTTON)) {
			btn_hotspot.setVisibility(View.GONE);
		} else if (cur_map_enter_type
				.equals(Global.MAP_ENTER_TYPE_VALUE_HOTSPOT)) {
			btn_hotspot.setVisibility(View.VISIBLE);
		}
		btn_hotspot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each camera button first removes the sensor listener so the next bearing update
				// does not pull the camera back to the user.
				sensorUtils.removeAngelChangedListener(mMap);
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						spot_point, 16));
			}
		});

		btn_current.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curLocation == null) {
					Toast.makeText(MapGoogleActivity.this, "locating...",
							Toast.LENGTH_SHORT).show();
				} else {
					sensorUtils.removeAngelChangedListener(mMap);
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(curLocation.getLatitude(),
									curLocation.getLongitude()), 16));
				}
			}
		});

		btn_show_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAll();
			}
		});
		btn_navigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curLocation != null) {
					// Computed once per click; the sensor listener below re-reads curLocation
					// itself on every reading.
					final LatLng curGeoPoint = new LatLng(
							curLocation.getLatitude(),
							curLocation.getLongitude());
					// 每次点击的时候,把地图移动到用户所在位置
					mMap.animateCamera(CameraUpdateFactory
							.newLatLng(new LatLng(curLocation.getLatitude(),
									curLocation.getLongitude())));
					if (cur_map_enter_type
							.equals(Global.MAP_ENTER_TYPE_VALUE_BUTTON)) {
						// Frames all hotspot points plus the user; 50 dp of padding is converted
						// to pixels for this screen.
						mMap.moveCamera(CameraUpdateFactory
								.newLatLngBounds(getlatlongbounds(
										list_user_point, curGeoPoint),
										convertDpToPixel(
												MapGoogleActivity.this, padding)));
					} else if (cur_map_enter_type
							.equals(Global.MAP_ENTER_TYPE_VALUE_HOTSPOT)) {
						mMap.moveCamera(CameraUpdateFactory
								.newLatLngBounds(getlatlongbounds(spot_point,
										curGeoPoint), convertDpToPixel(
										MapGoogleActivity.this, padding)));
					}
							// From here on each sensor reading re-centres on the user with angel
							// as bearing, keeping the current zoom and tilt. This lasts until
							// show-all, another camera button or the my-location button removes
							// the listener.
							sensorUtils.setAngelChangedListener(
									new SensorUtils.AngelChangedListener() {

										@Override
										public void onAngelchanged(float angel,float degreeX,float degreeY) {
											CameraPosition pos = mMap
													.getCameraPosition();
											mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
																	.target(toLatLng(curLocation))
																	.zoom(pos.zoom)
																	.bearing(angel)
																	.tilt(pos.tilt)
																	.build()));

										}
									}, mMap);
				} else {
					Toast.makeText(MapGoogleActivity.this, "locating...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Frames every relevant point with animation and ends any sensor-driven rotation.
	 */
	private void showAll() {
		LatLng curGeoPoint = null;
		if (curLocation != null) {
			curGeoPoint = new LatLng(curLocation.getLatitude(),
					curLocation.getLongitude());

		}
		sensorUtils.removeAngelChangedListener(mMap);
		// With no hotspot and no fix there is nothing to frame.
		if (cur_map_enter_type.equals(Global.MAP_ENTER_TYPE_VALUE_BUTTON)
				&& (curGeoPoint != null || !list_user_point.isEmpty())) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
					getlatlongbounds(list_user_point, curGeoPoint),
					convertDpToPixel(this, padding)));
		} else if (cur_map_enter_type
				.equals(Global.MAP_ENTER_TYPE_VALUE_HOTSPOT)) {
			// spot_point is always set in hotspot mode, so these bounds hold at least one point
			// even without a fix.
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
					getlatlongbounds(spot_point, curGeoPoint),
					convertDpToPixel(this, padding)));
		}
	}

	/**
	 * Includes the optional user position and the single spot. With no fix the bounds shrink to
	 * that one point.
	 */
	private LatLngBounds getlatlongbounds(LatLng point, LatLng curGeoPoint) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (curGeoPoint != null) {
			builder.include(curGeoPoint);
		}
		builder.include(point);
		return builder.build();
	}

	/**
	 * LatLngBounds.Builder.build throws when nothing was included, so callers pass a fix or a
	 * non-empty list. showAll checks this, and the navigate button calls it only with a fix.
	 */
	private LatLngBounds getlatlongbounds(List<LatLng> list, LatLng curGeoPoint) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (curGeoPoint != null) {
			builder.include(curGeoPoint);
		}
		for (LatLng loc : list) {
			builder.include(loc);
		}
		LatLngBounds bounds = builder.build();
		return bounds;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A PopupWindow needs the activity window to be attached, so the check-in prompt waits for
		// the first focus gain rather than appearing in onCreate. isFirstShow keeps it to one
		// appearance per activity instance. Button mode never shows it, nor a screen that Play
		// services kept from being set up.
		if (!Global.MAP_ENTER_TYPE_VALUE_BUTTON.equals(cur_map_enter_type)
				&& isFirstShow && popwindow_check_in != null) {
			popwindow_check_in.show(root);
			isFirstShow = false;
		}
	}

	private void initService() {

		// Screen size is read before the popups are built, because their constructors size
		// themselves from it.
		screen_height = DensityUtils.getScreenHeight(this);
		screen_width = DensityUtils.getScreenWidth(this);
		popwindow_check_in = new Popwindow_check_in(this);
		intent = this.getIntent();
		cur_map_enter_type = intent.getStringExtra(Global.MAP_ENTER_TYPE);
		if (Global.MAP_ENTER_TYPE_VALUE_BUTTON.equals(cur_map_enter_type)) {

			// On a JSONException the hotspot list becomes empty, so initData adds no markers and
			// the loop sizes stay consistent.
			String hotspots_json = intent.getStringExtra(Global.HOTSPOTS_JSON);
			try {
				list_hotspots = createHotSpotList(new JSONArray(hotspots_json));
				list_geoCode_show = new ArrayList<ViewGeoCodeShow>();
				for (int i = 0; i < list_hotspots.size(); i++) {
					// One callout view per hotspot, in the same order as list_hotspots.
					ViewGeoCodeShow vgs = new ViewGeoCodeShow(this, true);
					list_geoCode_show.add(vgs);
				}
			} catch (JSONException e) {
				// No hotspots to show.
				list_hotspots = new ArrayList<HotSpot>();
				Toast.makeText(this, "Some problems occured,"
						+ " Please Re-enter.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else if (Global.MAP_ENTER_TYPE_VALUE_HOTSPOT
				.equals(cur_map_enter_type)) {

			// The extra holds "latitude:longitude", e.g. "22.3:114.1" gives spot_lati 22.3 and
			// spot_long 114.1.
			String[] geoSpotPoint = intent.getStringExtra(
					Global.HOTSPOT_POINT).split(":");
			spot_lati = Double.valueOf(geoSpotPoint[0]);
			spot_long = Double.valueOf(geoSpotPoint[1]);
			spot_point = new LatLng(spot_lati, spot_long);
			hotspot_name = intent.getStringExtra(Global.HOTSPOT_NAME);
			geoCodeShow = new ViewGeoCodeShow(this, true);
			// popView is the one callout view returned for the spot's marker in getInfoWindow.
			popView = geoCodeShow.getCallOutView();
		}
		// Read in both modes; the success popup's go button and selectTaskActivity forward them to
		// the task screen.
		hotSpotTask = (HotSpotTask) this.getIntent().getSerializableExtra(
				Global.TASK);
		taskSelectService = (TaskSelectService) this.getIntent()
				.getSerializableExtra(Global.TASKSELECTSERVICE);
		popwindow_check_in_success = new Popwindow_check_in_success(this);
		// Its listener registration is paired with onStart and onStop.
		sensorUtils = new SensorUtils(this);
	}

	/**
	 * Besides returning the hotspots, fills list_user_point with a parsed LatLng for each. Any
	 * failure stops parsing at that element, keeps the earlier ones and shows the exception
	 * message.
	 */
	private List<HotSpot> createHotSpotList(JSONArray jsonArray) {
		List<HotSpot> list = new ArrayList<HotSpot>();
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json_hotSpot = jsonArray.getJSONObject(i);
					HotSpot hotSpot = new HotSpot();
					hotSpot.setHotspot_latitude(json_hotSpot
							.getString("hotspot_latitude"));
					hotSpot.setHotspot_longitude(json_hotSpot
							.getString("hotspot_longitude"));
					hotSpot.setHotspot_name(json_hotSpot
							.getString("hotspot_name"));
					list_user_point
							.add(new LatLng(Double.parseDouble(hotSpot
									.getHotspot_latitude()), Double
									.parseDouble(hotSpot
											.getHotspot_longitude())));
					list.add(hotSpot);
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		return list;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// sensorUtils is set only by initService, which the offline and Play-services-error paths
		// skip.
		if (sensorUtils != null) {
			sensorUtils.registerListenre();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (sensorUtils != null) {
			sensorUtils.removeListener();
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * An inner class, so it sizes itself from the activity's screen fields: 75% of the width and
	 * 0.234375 of the height, e.g. 720x1280 gives 540x300 px. Focusable, centred on the anchor's
	 * window.
	 */
	class Popwindow_check_in {
		private PopupWindow popupWindow;
		private LayoutInflater layoutInflater;
		private View view;
		private ImageView img_close;
		private TextView tv_content;
		private TextView tv_title;

		public Popwindow_check_in(Context context) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.pop_check_in, null);
			img_close = (ImageView) view.findViewById(R.id.img_close);
			tv_content = (TextView) view.findViewById(R.id.content);
			tv_title = (TextView) view.findViewById(R.id.title);
			tv_content.setTypeface(FontUtils.getTypeface(context));
			tv_title.setTypeface(FontUtils.getTypeface(context));
			popupWindow = new PopupWindow(view, (int) (screen_width * 0.75),
					(int) (screen_height * 0.234375), true);
			img_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		public void show(View anchor) {
			// Guarded so repeated calls never stack a second window; dismiss is guarded the same
			// way.
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			}
		}

		public void dismiss() {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Shown from a hotspot callout click when the user is within range. Sized 75% of the width by
	 * 0.3125 of the height, e.g. 1280 high gives 400 px, with its own background drawable.
	 */
	class Popwindow_check_in_success {
		private PopupWindow popupWindow;
		private LayoutInflater layoutInflater;
		private View view;
		private Button btn_go;

		public Popwindow_check_in_success(Context context) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(
					R.layout.popwindow_check_in_success, null);
			btn_go = (Button) view.findViewById(R.id.btn_go);
			TextView tv_title = (TextView) view.findViewById(R.id.title);
			TextView tv_content = (TextView) view.findViewById(R.id.content);
			tv_title.setTypeface(FontUtils.getTypeface(context));
			tv_content.setTypeface(FontUtils.getTypeface(context));
			popupWindow = new PopupWindow(view, (int) (screen_width * 0.75),
					(int) (screen_height * 0.3125), true);
			popupWindow
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.shape_toast));
			btn_go.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the task screen for the intent's task at sequence 0; that call also
					// finishes this activity.
					selectTaskActivity(hotSpotTask, 0);
					dismiss();
				}
			});
		}

		public void show(View anchor) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			}
		}

		public void dismiss() {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Maps task type, and for quizzes and uploads the subtype, to its screen. Single- and
	 * multiple-choice quizzes share one screen.
	 */
	private void selectTaskActivity(HotSpotTask hotSpotTask, int sequence) {
		String taskType = hotSpotTask.getTask_type();
		String subType = hotSpotTask.getTask_sub_type();
		Intent intent = null;
		if (TaskType.Article.getType().equals(taskType)) {
			intent = new Intent(this, TaskArticleActivity.class);
		} else if (TaskType.Listen_Audio.getType().equals(taskType)) {
			intent = new Intent(this, TaskListenAudioActivity.class);
		} else if (TaskType.Quiz.getType().equals(taskType)) {
			if (TaskSubType.Essay.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizEssayActivity.class);
			} else if (TaskSubType.FIB.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizFIBActivity.class);
			} else if (TaskSubType.MCQ_Multiple.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizMCQActivity.class);
			} else if (TaskSubType.MCQ_Single.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizMCQActivity.class);
			} else if (TaskSubType.SA.getSubType().equals(subType)) {
				intent = new Intent(this, TaskQuizSAActivity.class);
			}
		} else if (TaskType.Scan_AR_Card.getType().equals(taskType)
				|| TaskType.ThreeD_AR.getType().equals(taskType)) {
			intent = new Intent(this, TaskArActivity.class);
		} else if (TaskType.Upload_Media.getType().equals(taskType)) {
			if (TaskSubType.Photo.getSubType().equals(subType)) {
				intent = new Intent(this, TaskUploadPhotoActivity.class);
			} else if (TaskSubType.Video.getSubType().equals(subType)) {
				intent = new Intent(this, TaskUploadVideoActivity.class);
			}
		} else if (TaskType.Watch_Video.getType().equals(taskType)) {
			intent = new Intent(this, TaskWatchVideoActivity.class);
		} else if (TaskType.Webpage.getType().equals(taskType)) {
			intent = new Intent(this, TaskWebPageActivity.class);
		}
		// A type or subtype that no screen plays opens nothing.
		if (intent == null) {
			return;
		}
		// The task, sequence and service travel on to the task screen, so it can read them the
		// same way this screen did.
		intent.putExtra(Global.TASK, hotSpotTask);
		intent.putExtra(Global.SEQUENCE, sequence);
		intent.putExtra(Global.TASKSELECTSERVICE, taskSelectService);
		if (HttpSend.isOffline(this.getIntent().getExtras())) {
			// 每次启动一个离线模式任务的时候,都讲intent重新传递一次
			intent.putExtra(BaseActivity.FLAG_AS_OFFINE, this.getIntent()
					.getStringExtra(BaseActivity.FLAG_AS_OFFINE));
		}
		startActivity(intent);
		// Finishing removes the map from the back stack, so going back from the task does not
		// return here.
		finish();
	}

	@Override
	public boolean onMyLocationButtonClick() {
		sensorUtils.removeAngelChangedListener(mMap);
		// Returning false lets the map run its default centring on the user once rotation is
		// stopped.
		return false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Toast.makeText(this, "Unable to connect to Google Maps",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Starts periodic updates to onLocationChanged, then takes the last known location, if
		// any, as an immediate value.
		mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
		Location l = mLocationClient.getLastLocation();
		if (l != null) {
			curLocation = l;
		}

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onLocationChanged(Location location) {
		curLocation = location;
		// geoCodeShow exists only in hotspot mode, so in button mode this just stores the fix. The
		// arrow rule matches initData, but here with a real distance.
		if (curLocation != null && geoCodeShow != null) {
			float distance = MapUtils.caculateDistanceGoogleAPI(
					curLocation.getLatitude(), curLocation.getLongitude(),
					spot_lati, spot_long);
			geoCodeShow.setMsg(
					hotspot_name,
					distance > 1000 ? (df.format(distance / 1000) + "km")
							: (df.format(distance) + "m"));
			if (IOUtils.getRange(MapGoogleActivity.this) < 1) {
				geoCodeShow.setArrowVisible(true);
			} else if (distance <= IOUtils
					.getRange(MapGoogleActivity.this)) {
				geoCodeShow.setArrowVisible(true);
			} else {
				geoCodeShow.setArrowVisible(false);
			}
		}
	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// getMap can return null while the fragment's map is not ready; mMap then stays null
			// and the next onResume tries again.
			MapsInitializer.initialize(getApplicationContext());
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapview)).getMap();
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
				mMap.setOnMyLocationButtonClickListener(this);
				// In hotspot mode, clicking the callout opens the success popup only while the
				// arrow is visible, i.e. within range or with no range set.
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						if (cur_map_enter_type
								.equals(Global.MAP_ENTER_TYPE_VALUE_HOTSPOT)) {
							if (geoCodeShow.isArrowVisible()) {
								popwindow_check_in_success.show(root);
							}
						}
					}
				});
				// getInfoWindow supplies the whole window, so getInfoContents returning null is
				// never used for display. The distance text is recomputed each time a window
				// opens.
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						View view = null;
						if (cur_map_enter_type
								.equals(Global.MAP_ENTER_TYPE_VALUE_HOTSPOT)) {
							if (curLocation != null) {
								float distance = MapUtils
										.caculateDistanceGoogleAPI(
												curLocation.getLatitude(),
												curLocation.getLongitude(), spot_lati,
												spot_long);
								geoCodeShow.setMsg(distance > 1000 ? (df
										.format(distance / 1000) + "km") : (df
										.format(distance) + "m"));
							} else {
								geoCodeShow.setMsg("locating...");
							}
							view = popView;
						} else {
							// Button mode looks up the marker's own callout and measures to that
							// marker's position rather than spot_lati and spot_long.
							ViewGeoCodeShow viewGeo = infoWindow.get(marker);
							if (curLocation != null) {
								final LatLng pos = marker.getPosition();
								float distance = MapUtils
										.caculateDistanceGoogleAPI(
												curLocation.getLatitude(),
												curLocation.getLongitude(),
												pos.latitude, pos.longitude);
								viewGeo.setMsg(distance > 1000 ? (df
										.format(distance / 1000) + "km") : (df
										.format(distance) + "m"));
							} else {
								viewGeo.setMsg("locating...");
							}
							view = viewGeo.getCallOutView();
						}
						return view;
					}

					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
				});
			}
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			// The activity serves as both connection callbacks and failure listener.
			mLocationClient = new LocationClient(getApplicationContext(), this, // ConnectionCallbacks
					this); // OnConnectionFailedListener
		}
	}

	private LatLng toLatLng(Location mCurrentLocation) {
		return new LatLng(mCurrentLocation.getLatitude(),
				mCurrentLocation.getLongitude());
	}

	/**
	 * Rounds to the nearest pixel: 50 dp at density 1.5 gives 75.5, truncated to 75; at density
	 * 2.0 it gives 100.5, truncated to 100.
	 */
	public static int convertDpToPixel(Context ctx, int dp) {
		float density = ctx.getResources().getDisplayMetrics().density;
		int px = (int) (dp * density + 0.5f);
		return px;
	}
}
