/*
 * Shows the user's stored hotspots over a live camera preview, with a distance for each row and an
 * arrow pointing toward a hotspot, and starts a task when an in-range row is tapped. onCreate
 * loads the user, screen size, location and sensor helpers, and the hotspot list. onResume opens
 * the camera and enables the location and angle listeners; onPause releases them and clears the
 * shared static curLocation. The location callback stores curLocation and rewrites the distance
 * labels, while the angle callback moves or rotates the list and the arrow according to how the
 * device is held. A tap fetches the hotspot's task list on a worker thread, posts the reply back
 * through handler, and opens the screen that matches the first task's type.
 */
package com.talrovia.tsrmta;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.MapUtils;
import com.talrovia.tsrmta.Utlis.MyCurLocation;
import com.talrovia.tsrmta.Utlis.SensorUtils;
import com.talrovia.tsrmta.domain.HotSpot;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.TaskSubType;
import com.talrovia.tsrmta.domain.TaskType;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;
import com.talrovia.tsrmta.ui.AdapterShowDistance;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so the surfaceView lifecycle starts and stops the camera
 * preview.
 */
public class ActivityShowDistance extends MapActivity implements
		SurfaceHolder.Callback {

	private Context context;
	private TextView tv_hotspot_name;
	private ListView listView;
	private ImageView img_back;
	private RelativeLayout arrow_contain;
	

	private Handler handler = new Handler();
	private List<HotSpot> list = null;
	private SensorUtils sensorUtils;
	/**
	 * Static and shared by the location callback, the row click handler and both degree methods;
	 * cleared in onPause, so after a resume, until the next fix, taps show the waiting toast and
	 * the heading is not corrected.
	 */
	public static Location curLocation = null;
	private MyCurLocation myCurLocation = null;
	/**
	 * Because the integer part is optional, 0.4 m formats as ".4m" and 850 m as "850.0m".
	 */
	private DecimalFormat df = new DecimalFormat("#.0");
	/**
	 * Passed to showDialog and dismissDialog; onCreateDialog builds the matching progress dialog.
	 */
	private final int progressDialogId = 2;

	private User curUser;
	private ImageView img_radarground;

	/**
	 * screen's measurement
	 */
	private int screen_height, screen_width;
	/**
	 * End angle of the last arrow animation, used as the next animation's start so the arrow turns
	 * from where it stopped.
	 */
	private float currentDegree_arrow = 0;
	private AdapterShowDistance adapterShowDistance;
	private TaskSelectService taskSelectService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_distance);
		// initService must run first because it sets context, which initView and addDistanceMsg
		// use; initView must precede addDistanceMsg, which writes into tv_hotspot_name.
		initService();
		initView();
		addDistanceMsg();

		// Delayed one second so the name view has been laid out and getWidth is not zero; e.g.
		// width 400 gives topMargin 200 + 50 = 250. The params are rebuilt from width and height
		// only, so the centering rule is added again.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int width = tv_hotspot_name.getWidth() / 2;
				ViewGroup.LayoutParams paras = tv_hotspot_name.getLayoutParams();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						paras);
				params.topMargin = width + 50;
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tv_hotspot_name.setLayoutParams(params);

			}
		}, 1000);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Built on the first showDialog for this id; other ids go to the superclass.
		case progressDialogId:
			ProgressDialog progressDialog = new ProgressDialog(context);
			dialog = progressDialog;
			progressDialog.setMessage("Loading...");
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the camera again on every resume, since onPause and onStop release it.
		initCamera();
		// Paired with disableMyLocation and removeListener in onPause.
		myCurLocation.enableMyLocation();
		sensorUtils.registerListenre();
	}

	/**
	 * Initialize the components' UI
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityShowDistance.this.finish();
			}
		});
		img_radarground = (ImageView) findViewById(R.id.img_radarground);
		arrow_contain = (RelativeLayout) findViewById(R.id.arrow_contain);
		tv_hotspot_name = (TextView) findViewById(R.id.tv_hotspot_name);
		tv_hotspot_name.setTypeface(FontUtils.getTypeface(context));
	}

	/**
	 * Initialize the Service
	 */
	private void initService() {
		context = this;
		screen_height = DensityUtils.getScreenHeight(context);
		screen_width = DensityUtils.getScreenWidth(context);
		myCurLocation = MapUtils.getMyCurLocation(context);
		sensorUtils = new SensorUtils(context);
		String json_user = IOUtils.getCurUser(context);
		curUser = JsonUtils.convertJson2User(json_user);
	}

	private void addDistanceMsg() {

		/**
		 * add hotspots' info
		 */
		list = IOUtils.getHotspots(context);
		// get(0) expects at least one stored hotspot and throws on an empty list.
		tv_hotspot_name.setText(list.get(0).getHotspot_name());
		listView = (ListView) findViewById(R.id.list_incompleted);
		listView.setCacheColorHint(0);
		adapterShowDistance = new AdapterShowDistance(context);
		adapterShowDistance.setList(list);
		listView.setAdapter(adapterShowDistance);
		ViewGroup.LayoutParams paras = listView.getLayoutParams();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				paras);
		// 170 px per row, e.g. 4 hotspots give a 680 px list.
		params.height = list.size() * 170;
		listView.setLayoutParams(params);
		listView.invalidate();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter draws the list reversed: row position shows element size - 1 - position.
				final HotSpot hotSpot = adapterShowDistance.getList()
						.get(adapterShowDistance.getList().size() - 1 - position);
				// Locked hotspots ignore taps. A stored range of 1 or less starts the task without
				// a location; otherwise a fix is needed and the distance must not exceed the
				// range, e.g. range 50 with 42.3 m starts it, while 60 m does nothing.
				if (!"Locked".equals(hotSpot.getHotspot_status())) {
					if (IOUtils.getRange(context) <= 1) {
						startTask(hotSpot);
					} else {
						if (curLocation == null) {
							Toast.makeText(context,
									"please waiting for locate",
									Toast.LENGTH_SHORT).show();
						} else {
							// Hotspot coordinates are stored as strings and parsed here;
							// non-numeric text throws NumberFormatException.
							float distance = MapUtils.caculateDistanceGoogleAPI(
									curLocation.getLatitude(),
									curLocation.getLongitude(),
									Double.parseDouble(hotSpot
											.getHotspot_latitude()),
									Double.parseDouble(hotSpot
											.getHotspot_longitude()));
							if (distance <= IOUtils.getRange(context)) {
								startTask(hotSpot);
							}
						}
					}
				}
			}
		});

		// Register a listener to listen the location's changing
		myCurLocation
				.setOnLocationChangedListener(new MyCurLocation.OnLocationChangedListener() {
					@Override
					public void onLocationChanted(Location location) {
						// Stored before the labels are updated so the click handler and angle
						// callback use the newest fix.
						curLocation = location;
						/**
						 * compute the hotspot's distance between user
						 */
						for (int i = 0; i < adapterShowDistance.getList()
								.size(); i++) {
							HotSpot hotSpot = adapterShowDistance
									.getList().get(adapterShowDistance.getList().size() - 1 - i);
							if (null != listView.getChildAt(i)) {
								TextView tv_distance = (TextView) listView
										.getChildAt(i).findViewById(
												R.id.tv_distance);
								tv_distance.setTypeface(FontUtils
										.getTypeface(context));
								float distance = MapUtils
										.caculateDistanceGoogleAPI(location
												.getLatitude(), location
												.getLongitude(), Double
												.parseDouble(hotSpot
														.getHotspot_latitude()),
												Double.parseDouble(hotSpot
														.getHotspot_longitude()));
								// For example 2345 m shows "2.3km", while exactly 1000 m stays
								// "1000.0m".
								if (distance > 1000) {
									tv_distance.setText(df.format(distance
											/ (float) 1000)
											+ "km");
								} else {
									tv_distance.setText((df.format(distance)
											+ "m"));
								}
							} else {
								break;
							}
						}
					}
				});
		/**
		 * Register a listener to listen the sensor's changing
		 */
		sensorUtils
				.setAngelChangedListener(new SensorUtils.AngelChangedListener() {

					@Override
					public void onAngelchanged(float degreeAroundZ,
							float degreeAroundX, float degreeAroundY) {
						// Rebuilt from width and height each event, so the margins set below
						// replace earlier ones.
						ViewGroup.LayoutParams paras = listView
								.getLayoutParams();
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								paras);
						/**
						 * compute destination's degree respect to my location
						 */
						float destinationDegree, offsettDegree, offset;
						// offset is the heading minus the bearing to the hotspots' centre;
						// negative bearings are first shifted by 180. E.g. heading 100 and bearing
						// 30 give 70; bearing -20 gives 100 - 160 = -60.
						offset = degreeAroundZ;
						offsettDegree = degreeAroundZ;
						if (curLocation != null) {
							destinationDegree = getCenterDegree(list);
							if (destinationDegree < 0) {
								offset -= (180 + destinationDegree);
							} else {
								offset -= destinationDegree;
							}
						}

						// Flat pose: both tilts under 25 degrees. The list slides 10 px per degree
						// of offset; with screen_width 1080 and offset 5, left = -50 + 240 = 190
						// and right = 480 + 50 = 530.
						if (Math.abs(degreeAroundX) < 25
								&& Math.abs(degreeAroundY) < 25) {
							listView.setRotation(0);
							params
									.setMargins(
											(int) (-offset * 10)
													+ (screen_width - 600) / 2,
											-screen_width,
											(int) (screen_width - 600 + offset * 10),
											0);
							Log.i("setMargins", "setMargins = "
									+ (int) (-offset * 10));
							listView.setLayoutParams(params);
							listView.invalidate();
							arrow_contain.setVisibility(View.VISIBLE);
							img_radarground.setVisibility(View.VISIBLE);

							// The arrow aims at the first hotspot; getFirstHotspotDegree already
							// adds 90, and negative values get the same 180 shift.
							destinationDegree = getFirstHotspotDegree(list);
							if (destinationDegree < 0) {
								offsettDegree -= (180 + destinationDegree);
							} else {
								offsettDegree -= destinationDegree;
							}
							// Pivots at the arrow container's horizontal centre and bottom edge,
							// so it swings around its base.
							RotateAnimation ra_arrow = new RotateAnimation(
									currentDegree_arrow, -offsettDegree,
									RotateAnimation.RELATIVE_TO_SELF, 0.5f,
									RotateAnimation.RELATIVE_TO_SELF, 1.0f);
							arrow_contain.startAnimation(ra_arrow);
							currentDegree_arrow = -offsettDegree;
						} else if (Math.abs(degreeAroundX) > 35
								&& Math.abs(degreeAroundX) < 110
								&& Math.abs(degreeAroundY) < 20) {
							listView.setRotation(-90);
							offsettDegree = degreeAroundX + 90;
							params
									.setMargins(
											(int) (-offsettDegree * 10),
											(int) (screen_height - 600
													+ -offset * 10),
											-screen_width,
											(int) (-offset * 10)
													+ (screen_height - 600) / 2);
							Log.i("setMargins", "setMargins = "
									+ (int) (-offset * 10));
							listView.setLayoutParams(params);
							listView.invalidate();
							arrow_contain.setVisibility(View.GONE);
							img_radarground.setVisibility(View.GONE);
						} else if (Math.abs(degreeAroundX) < 20
								&& Math.abs(degreeAroundY) > 35
								&& Math.abs(degreeAroundY) < 90) {
							listView.setRotation(0);
							offsettDegree = offset + 90;
							float offset_y = 90 - degreeAroundY;
							params
									.setMargins(
											(int) (-offsettDegree * 10)
													+ (screen_width - 600) / 2,
											(int) (-offset_y * 10),
											screen_width
													- ((int) (-offsettDegree * 10)
															+ 600 + (screen_width - 600) / 2),
											(int) (offset_y * 10));
							Log.i("setMargins", "setMargins = "
									+ (int) (-offsettDegree * 10));
							listView.setLayoutParams(params);
							listView.invalidate();
							arrow_contain.setVisibility(View.GONE);
							img_radarground.setVisibility(View.GONE);
						} else {
							arrow_contain.setVisibility(View.GONE);
							img_radarground.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Runs on every resume; it opens the camera with orientation 0, while surfaceCreated reopens
	 * it with 90 only if it was released.
	 */
	private void initCamera() {
		surfaceView = (SurfaceView) findViewById(R.id.camera_view);
		// 设置surfaceView不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(ActivityShowDistance.this);
		camera = Camera.open();
		camera.setDisplayOrientation(0);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Releases the camera and stops both listeners; clearing curLocation keeps a stale fix from
	 * passing the range check after a resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.release();
			camera = null;
		}
		myCurLocation.disableMyLocation();
		curLocation = null;
		sensorUtils.removeListener();
	}

	/**
	 * The null check skips a second release when onPause already freed the camera.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** CAMERA RELATED */
	private Camera camera;
	private SurfaceView surfaceView;

	/**
	 * stopPreview comes before setPreviewDisplay so the preview is moved onto the changed surface;
	 * a null surface releases the camera.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (holder.getSurface() != null) {
			try {
				camera.stopPreview();
				camera.setPreviewDisplay(holder);
				camera.startPreview();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Reopens the camera if surfaceDestroyed or a pause released it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (null == camera) {
				camera = Camera.open();
				camera.setDisplayOrientation(90);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * get the task list by give hotspot
	 * 
	 * @param hotSpot
	 */
	private void startTask(final HotSpot hotSpot) {
		// The dialog is shown on the UI thread; the HTTP call runs on a new thread, and handler,
		// created with the activity, posts the result back so dismissal and toasts run on the UI
		// thread.
		showDialog(progressDialogId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The activity's launch extras are passed through with the request.
				final String json_task_list = HttpSend.getTaskList(
						curUser.getUser_id(), hotSpot.getHotspot_id(),
						getIntent().getExtras());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Dismissed before parsing, so a JSONException never leaves the dialog
							// open.
							dismissDialog(progressDialogId);
							if (null != json_task_list) {
								JSONObject jsonObject = new JSONObject(
										json_task_list);
								// Status "100" carries a tasks array; any other status is shown
								// raw as a toast, and a null reply gives the failure toast.
								if ("100".equals(jsonObject.getString("status"))) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("tasks");
									List<HotSpotTask> tasklist = createTaskListFromJsonArr(jsonArray);
									// Kept in a field so selectTaskActivity can pass it on; the
									// first task opens with sequence 0.
									taskSelectService = new TaskSelectService(
											tasklist, hotSpot.getHotspot_id());
									selectTaskActivity(taskSelectService
											.getTask(0), 0);
								} else {
									Toast.makeText(context,
											jsonObject.getString("status"),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context,
										"get message failure,try again please.",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
		}).start();
	}

	/**
	 * Converts each element through its JSON text; on a JSONException the loop stops and the tasks
	 * parsed so far are returned.
	 */
	private List<HotSpotTask> createTaskListFromJsonArr(JSONArray jsonArray) {
		List<HotSpotTask> list = new ArrayList<HotSpotTask>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HotSpotTask hotSpotTask = JsonUtils
						.convertJson2HotSpotTask(jsonObject.toString());
				list.add(hotSpotTask);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Maps type, and for quizzes and uploads the subtype, to a task screen; both MCQ subtypes
	 * share one screen, and both AR types open TaskArActivity.
	 */
	private void selectTaskActivity(HotSpotTask hotSpotTask, int sequence) {
		Intent intent = null;
		String taskType = hotSpotTask.getTask_type();
		String subType = hotSpotTask.getTask_sub_type();
		if (TaskType.Article.getType().equals(taskType)) {
			intent = new Intent(context, TaskArticleActivity.class);
		} else if (TaskType.Listen_Audio.getType().equals(taskType)) {
			intent = new Intent(context, TaskListenAudioActivity.class);
		} else if (TaskType.Quiz.getType().equals(taskType)) {
			if (TaskSubType.Essay.getSubType().equals(subType)) {
				intent = new Intent(context, TaskQuizEssayActivity.class);
			} else if (TaskSubType.FIB.getSubType().equals(subType)) {
				intent = new Intent(context, TaskQuizFIBActivity.class);
			} else if (TaskSubType.MCQ_Multiple.getSubType().equals(subType)) {
				intent = new Intent(context, TaskQuizMCQActivity.class);
			} else if (TaskSubType.MCQ_Single.getSubType().equals(subType)) {
				intent = new Intent(context, TaskQuizMCQActivity.class);
			} else if (TaskSubType.SA.getSubType().equals(subType)) {
				intent = new Intent(context, TaskQuizSAActivity.class);
			}
		} else if (TaskType.Scan_AR_Card.getType().equals(taskType)
				|| TaskType.ThreeD_AR.getType().equals(taskType)) {
			intent = new Intent(context, TaskArActivity.class);
		} else if (TaskType.Upload_Media.getType().equals(taskType)) {
			if (TaskSubType.Photo.getSubType().equals(subType)) {
				intent = new Intent(context, TaskUploadPhotoActivity.class);
			} else if (TaskSubType.Video.getSubType().equals(subType)) {
				intent = new Intent(context, TaskUploadVideoActivity.class);
			}
		} else if (TaskType.Watch_Video.getType().equals(taskType)) {
			intent = new Intent(context, TaskWatchVideoActivity.class);
		} else if (TaskType.Webpage.getType().equals(taskType)) {
			intent = new Intent(context, TaskWebPageActivity.class);
		}
		// A type or subtype that no screen plays opens nothing.
		if (intent == null) {
			return;
		}
		// The task, its position and the service are passed on so the opened screen can read them.
		intent.putExtra(Global.TASK, hotSpotTask);
		intent.putExtra(Global.SEQUENCE, sequence);
		intent.putExtra(Global.TASKSELECTSERVICE, taskSelectService);
		startActivity(intent);
	}

	/**
	 * 获取所有热点地址构成的多边形中心点角度
	 * 
	 * @param hotspotList
	 */
	private float getCenterDegree(List<HotSpot> hotspotList) {
		float destinationDegree = 0;
		double x_min = Double.MAX_VALUE, x_max = -Double.MAX_VALUE;
		double y_min = Double.MAX_VALUE, y_max = -Double.MAX_VALUE;
		for (int i = 0; i < hotspotList.size(); i++) {
			HotSpot point = hotspotList.get(i);
			double x = Double.valueOf(point.getHotspot_latitude());
			double y = Double.valueOf(point.getHotspot_longitude());
			if (x_max <= x) {
				x_max = x;
			}
			if (x_min >= x) {
				x_min = x;
			}
			if (y_max <= y) {
				y_max = y;
			}
			if (y_min >= y) {
				y_min = y;
			}
		}
		if (curLocation != null) {
			destinationDegree = (float) MapUtils.gps2d(curLocation
					.getLatitude(), curLocation.getLongitude(),
					(x_max + x_min) / 2, (y_max + y_min) / 2);
			Log.i("destinationDegree", "destinationDegree = "
					+ destinationDegree);
		}
		return destinationDegree;
	}

	/**
	 * 获取箭头需偏移的角度
	 * 
	 * @param hotSpotlist
	 */
	public float getFirstHotspotDegree(List<HotSpot> hotSpotlist) {
		float destinationDegree = 0;
		if (curLocation != null) {
			double latitude = Double.valueOf(hotSpotlist.get(0)
					.getHotspot_latitude());
			double longitude = Double.valueOf(hotSpotlist.get(0)
					.getHotspot_longitude());
			destinationDegree = (float) MapUtils.gps2d(curLocation
					.getLatitude(), curLocation.getLongitude(), latitude,
					longitude);
			Log.i("destinationDegree", "destinationDegree = "
					+ destinationDegree);
			destinationDegree = 90 + destinationDegree;
		}
		return destinationDegree;
	}

}
