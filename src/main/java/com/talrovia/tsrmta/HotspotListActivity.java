/*
 * Shows the current trail's hotspots and drives the trail from start to end. On every resume a
 * worker thread starts the trail and fetches its hotspots, then posts the results to the main
 * thread through the handler `h`, which fills the adapter and offers the end-trail popup once no
 * hotspot is Incomplete or Locked. Tapping an Incomplete hotspot stamps its start time in the
 * stored trail structure, then fetches its tasks and opens a map screen or the first task. Ending
 * a trail makes two server calls in order, `accomplishTrail` then `endTrail`, before the next
 * screen opens. `ShowTimeThread` ticks `ecapsedTime`, which `initData` also overwrites from the
 * server.
 */
package com.talrovia.tsrmta;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.dao.TempUploadMsgDao;
import com.talrovia.tsrmta.domain.HotSpot;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.StructureHotspot;
import com.talrovia.tsrmta.domain.StructureTrail;
import com.talrovia.tsrmta.domain.Trail;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;
import com.talrovia.tsrmta.ui.AdapterHotSpotList;
import com.talrovia.tsrmta.ui.PopEndTrail;
import com.talrovia.tsrmta.ui.PopWindow_btn_end_trail;
import com.talrovia.tsrmta.ui.PopWindow_message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotListActivity extends BaseActivity {
	/**
	 * Hotspots built from the last successful hotspot response; the same list is handed to the
	 * adapter.
	 */
	List<HotSpot> hotSpot_list;
	private String TAG_EX = Global.TAG_EX;

	private AdapterHotSpotList adapterHotSpotList;
	private ListView list_hotspots;
	private ImageButton btn_show_end;
	private ImageButton btn_show_map;
	private ImageButton btn_show_locate;
	private ImageButton btnShowLeaderBoard;
	private Trail curTrail;
	private User curUser;
	private Context context;
	private PopWindow_btn_end_trail popWindow_btn_end_trail;
	private PopWindow_message popWindow_message;
	private TaskSelectService taskSelectService;
	private TextView tv_time_escaped;
	private View root;
	/**
	 * Elapsed-time ticker, started once per activity instance in initService rather than on each
	 * resume.
	 */
	private ShowTimeThread shTimeThread;
	private TempUploadMsgDao tempUploadMsgDao;
	/**
	 * "latitude:longitude" of the tapped hotspot, sent to the map screen as its destination.
	 */
	private String location_cur_hot_spot;
	/**
	 * One "a:b" location string per hotspot, at the same index as the hotspot in the JSON array;
	 * createHotSpotList fills it for map types "1" and "2".
	 */
	private String[] location_all_hot_spot;
	/**
	 * Created with the activity on the main thread, so every Runnable posted to it runs on the UI
	 * thread and may touch views.
	 */
	private Handler h = new Handler();
	/**
	 * Shared id for showDialog and dismissDialog; onCreateDialog matches it to build the progress
	 * dialog.
	 */
	private final int progressDialogId = 2;
	/**
	 * Redraws the list from the adapter's current data; a null adapter is skipped.
	 */
	private final Runnable refreshPage = new Runnable() {
		public void run() {
			if (adapterHotSpotList != null) {
				adapterHotSpotList.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Stays null until a load returns a non-"null" hotspots value; the show-map button passes it
	 * on as is.
	 */
	private String json_hot_spots = null;		// all hot spots info in the trail
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// initService must run before initView, because initView reads `context` and sets
		// `adapterHotSpotList` on the list. The end-trail popup is built last because it needs
		// `root` from initView.
		super.onCreate(savedInstanceState);
		needNotification();
		setContentView(R.layout.activity_hotsport_list);

		initService();
		initView();
		popWindow_btn_end_trail = new PopWindow_btn_end_trail(context, root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the trail is restarted, the hotspots are refetched and the
		// popup listeners are set again each time the screen returns.
		initData();
		
		// Called on the UI thread, so it runs at once and redraws with the data the adapter
		// already holds; the fresh data arrives later through the posted callback.
		runOnUiThread(refreshPage);
	}

	/**
	 * Elapsed seconds for the trail; replaced by the server's ts_elapsed_time after a successful
	 * start, and incremented by ShowTimeThread once per second.
	 */
	private long ecapsedTime = 0;
	/**
	 * Loop flag for ShowTimeThread; onDestroy clears it.
	 */
	private boolean blShowTime = true;

	// InitData
	private void initData() {
		// The dialog stays up until the posted callback's finally block dismisses it, on success
		// and on failure alike.
		showDialog(progressDialogId);
		// Start Trail : request ECAPSED_TIME
		// Get Trail : request Hotspots
		Thread thread = new Thread(new Runnable() {
			public void run() {

				// Both requests run one after the other on the worker thread; the start call comes
				// first, so the hotspot list is fetched after the trail is started.
				final String json_start = HttpSend.startTrail(curUser.getUser_id(),
						curTrail.getTrail_id(), getIntent().getExtras(),HotspotListActivity.this);
				final String json_hotspots = HttpSend.getHotSpotList(
						curUser.getUser_id(), curTrail.getTrail_id(),getIntent().getExtras(),HotspotListActivity.this);
				
				// Parsing and UI updates are posted back to the main thread because Toasts, the
				// adapter and the popups must be touched there.
				h.post(new Runnable() {
					public void run() {
						
						try {
							if (json_hotspots != null) {
								JSONObject jsonObject_start = new JSONObject(
										json_start);

								// Either status "100" or "101" counts as a started trail; any
								// other status shows the server's message and skips the hotspot
								// response.
								if ("100".equals(jsonObject_start
												.getString("status"))||"101".equals(jsonObject_start
														.getString("status"))) { // start trail
																// success.

									ecapsedTime = jsonObject_start.getJSONObject(
											"trail").getLong("ts_elapsed_time"); 

									// init structure start time
									StructureTrail structrueTrail = IOUtils
											.getCurTrailStruct(HotspotListActivity.this);
									// Set on the first successful load only: initStartTime keeps a
									// time already stored, so returning to this screen keeps it.
									structrueTrail.initStartTime();
									// Saves the structure so the start time survives later reads
									// through IOUtils.getCurTrailStruct.
									IOUtils.saveCurTrailStruct(
											HotspotListActivity.this,
											structrueTrail);

									// The hotspot response is parsed only after the start response
									// succeeds.
									JSONObject jsonObject = new JSONObject(
											json_hotspots);
									if ("100".equals(jsonObject
											.getString("status"))) { // get
																		// hotspots
																		// success

										if (!"null".equals(jsonObject.getString("hotspots")))
										{
											// Save HotSpots JSON
											json_hot_spots = jsonObject.getString("hotspots");
											// Keeps the raw hotspots JSON in storage as well as in
											// `json_hot_spots`.
											IOUtils.saveCurIncompleteHotSpot(
													context, json_hot_spots);

											hotSpot_list = createHotSpotList(jsonObject
													.getJSONArray("hotspots"));

											// The adapter gets the new list, but it only redraws
											// when refreshPage or the framework next calls
											// notifyDataSetChanged.
											adapterHotSpotList.setList(hotSpot_list);
											
											// Offers to end the trail at once if every hotspot is
											// already finished.
											showEndPopupWindow(hotSpot_list);
										}
										
									} else { // get hotspots fail
										Toast.makeText(context,
												jsonObject.getString("message"),
												Toast.LENGTH_SHORT).show();
									}
								} else { // start Trial fail
									Toast.makeText(context,
											jsonObject_start.getString("message"),
											Toast.LENGTH_SHORT).show();
								}

							} else {
								// Reached when the hotspot request returned null.
								Toast.makeText(context,
										"get message failure ,please try again",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Any missing key or malformed JSON in either response lands here, and
							// its message is shown as a Toast.
							e.printStackTrace();
							Log.i(TAG_EX, e.getMessage() + "hotspotlistActivity");
							Toast.makeText(context, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						} finally {
							// dismissDialog throws if no dialog with this id was shown, so it is
							// wrapped to keep the callback from crashing.
							try {
								dismissDialog(progressDialogId);
							} catch (Exception e) {
								Log.i(TAG_EX, e.getMessage() + "hotspotlistActivity");
							}
						}
					
					}
				});

			}
		
		});
		
		try {
			// Pauses the calling thread for one second before the worker starts.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Log.e("Thread error", e.getMessage());
		}
		thread.start();
		
		// Back opens LocalActivity in offline mode and TrailListActivity otherwise, then closes
		// this screen.
		popWindow_btn_end_trail
				.setOnBackBtnClicked(new PopWindow_btn_end_trail.OnBackBtnClicked() {
					public void onBackBtnClicked() {
						if (HttpSend.isOffline(getIntent().getExtras())) {
							startActivity(new Intent(context, LocalActivity.class));
						} else {
							startActivity(new Intent(context, TrailListActivity.class));
						}
						finish();
					}
				});
		popWindow_btn_end_trail
				.setOnNoBtnClicked(new PopWindow_btn_end_trail.OnNoBtnClicked() {
					public void onNoBtnclicked() {
						popWindow_btn_end_trail.dimiss();
					}
				});
		popWindow_btn_end_trail
				.setOnYesBtnClicked(new PopWindow_btn_end_trail.OnYesBtnClicked() {
					// Confirming ends the trail through the same path as the all-finished popup.
					public void onYesBtnclicked() {
						try {
							accomplishTrail();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Treats a hotspot as unfinished only if its status is exactly "Incomplete" or "Locked". For
	 * statuses [Complete, Locked] the loop stops at index 1 and no popup appears. An empty list
	 * counts as finished, so the popup is shown.
	 */
	private void showEndPopupWindow(List<HotSpot> hotSpot_list){
		boolean isHotSpotFinished = true;
		
		for (int i = 0; i < hotSpot_list.size(); i++)
		{
			if ("Incomplete".equals(hotSpot_list.get(i).getHotspot_status()) || "Locked".equals(hotSpot_list.get(i).getHotspot_status()) )
			{
				isHotSpotFinished = false;
				break;
			}
		}
		
		if (isHotSpotFinished)
		{
			showEndPopwindow();
		}
	
	}
	/**
	 * A new popup is built on each call; Continue only closes it, and End runs accomplishTrail.
	 */
	private void showEndPopwindow() {
		final PopEndTrail popEndTrail = new PopEndTrail(context, root);
		popEndTrail.setOnContinueClicked(new PopEndTrail.OnContinueClicked() {
			@Override
			public void onContinueclicked() {
				popEndTrail.dimiss();
			}
		});
		popEndTrail.setOnEndButtonClicked(new PopEndTrail.OnEndButtonClicked() {
			@Override
			public void onEndbuttonClicked() {
				try {
					accomplishTrail();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		popEndTrail.show();
	}

	/**
	 * Stamps and saves the end time first, then sends the stored start and end times with the
	 * total and achieved task counts. Any non-null reply, whatever its status, goes on to
	 * endTrail.
	 */
	private void accomplishTrail() throws                JSONException {
		final StructureTrail sTrail = IOUtils.getCurTrailStruct(this);
		sTrail.initEndTime();
		IOUtils.saveCurTrailStruct(this, sTrail);
		// Read into a final local so the worker thread can use it.
		final String timeEnd = sTrail.getEndTime();
		showDialog(progressDialogId);
		new Thread(new Runnable() {
			public void run() {
				final String result = HttpSend.accomplishTrail(
						curUser.getUser_id(), curTrail.getTrail_id(),
						sTrail.getStartTime(), timeEnd,
						sTrail.getTotalTaskCount(), sTrail.getAchivedTaskCount());
				h.post(new Runnable() {
					public void run()  {
						// Dismissed before endTrail, which shows the same dialog id again.
						dismissDialog(progressDialogId);
						if (result != null) {
							endTrail();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Only status "100" has an effect: it clears this trail's queued upload messages and opens the
	 * next screen. A null reply, any other status or bad JSON leaves the user here with no
	 * message.
	 */
	private void endTrail() {
		showDialog(progressDialogId);
		new Thread(new Runnable() {
			public void run() {

				final String result = HttpSend.endTrail(curUser.getUser_id(),
						curTrail.getTrail_id(), null, getIntent().getExtras(),
						HotspotListActivity.this.context);
				h.post(new Runnable() {
					public void run() {
						dismissDialog(progressDialogId);
						try {
							if (result != null) {
								JSONObject objResultJson = new JSONObject(result);

								if ("100".equals(objResultJson.getString("status"))) {
									// Removes the locally queued upload messages for this trail
									// once the server has ended it.
									tempUploadMsgDao.deleteByTrailId(curTrail.getTrail_id());

									Intent intent;
									// Offline mode returns to LocalActivity, otherwise the score
									// screen opens.
									if (HttpSend.isOffline(getIntent().getExtras())) {
										intent = new Intent(context,LocalActivity.class);
									}else{
										intent = new Intent(context,TrailEventScoreActivity.class);
										
									}
									startActivity(intent);
									// Finishing keeps Back from returning to an ended trail.
									finish();
								}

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
	 * `context` is set first because every other object here is built with it. The user and the
	 * trail come from JSON stored by IOUtils.
	 */
	private void initService() {
		context = HotspotListActivity.this;

		adapterHotSpotList = new AdapterHotSpotList(context);
		shTimeThread = new ShowTimeThread();
		shTimeThread.start();

		String json_user = IOUtils.getCurUser(context);
		curUser = JsonUtils
				.convertJson2User(json_user);

		String json_trail = IOUtils.getCurTrail(context);
		curTrail = JsonUtils
				.convertJson2Trail(json_trail);

		popWindow_message = new PopWindow_message(context);

		tempUploadMsgDao = new TempUploadMsgDao(context);
	}

	/**
	 * Maps each JSON object to a HotSpot. For map type "1", lat "1.5" and lng "2.5" give the
	 * location "1.5:2.5", and type "2" joins the OneMap x and y the same way. Any other type other
	 * than "3" gets an array of the right length that stays unfilled, and type "3" leaves the
	 * array untouched. A missing key stops the loop, so the list keeps only the entries before the
	 * failure, and a Toast shows the error.
	 */
	private List<HotSpot> createHotSpotList(JSONArray jsonArray) {
		List<HotSpot> list = new ArrayList<HotSpot>();

		String mapType = curTrail.getTrail_map_type();

		if (!"3".equals(mapType))
		{
			location_all_hot_spot = new String[jsonArray.length()];
		}
		
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json_hotSpot = jsonArray.getJSONObject(i);
					HotSpot hotSpot = new HotSpot();
					hotSpot.setHotspot_id(json_hotSpot.getString("hotspot_id"));
					hotSpot.setHotspot_latitude(json_hotSpot
							.getString("hotspot_latitude"));
					hotSpot.setHotspot_longitude(json_hotSpot
							.getString("hotspot_longitude"));
					hotSpot.setHotspot_name(json_hotSpot
							.getString("hotspot_name"));
					hotSpot.setHotspot_onemap_x_coord(json_hotSpot
							.getString("hotspot_onemap_x_coord"));
					hotSpot.setHotspot_onemap_y_coord(json_hotSpot
							.getString("hotspot_onemap_y_coord"));

					if ("1".equals(mapType)) {
						location_all_hot_spot[i] = hotSpot.getHotspot_latitude()
								+ ":" + hotSpot.getHotspot_longitude();
					} else if ("2".equals(mapType)) {
						location_all_hot_spot[i] = hotSpot
								.getHotspot_onemap_x_coord()
								+ ":"
								+ hotSpot.getHotspot_onemap_y_coord();
					}

					hotSpot.setHotspot_sequence(json_hotSpot
							.getString("hotspot_sequence"));
					hotSpot.setHotspot_status(json_hotSpot
							.getString("hotspot_status"));
					hotSpot.setTs_user_id(json_hotSpot.getString("ts_user_id"));

					list.add(hotSpot);
				}

			} catch (Exception e) {
				Log.i(TAG_EX, e.getMessage());
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
		return list;
	}

	/**
	 * Check if the device supports Google Play Services. If it does, return
	 * true. If not, show the error dialog and return false.
	 */
	private boolean isGooglePlayServicesValid() {

		// Check that Google Play services is available
		int isAvail = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		// Logs the raw result code and its text at assert level before the result is checked.
		Log.wtf("GPSERVICES", "Error Code? = " + isAvail);
		Log.wtf("GPSERVICES", "Error Code? = "
				+ GooglePlayServicesUtil.getErrorString(isAvail));
		// The four listed codes show the library's error dialog, with 4242 as its request code,
		// and return false. SUCCESS and any unlisted code return true.
		switch (isAvail) {
		case ConnectionResult.SUCCESS:
			return true;
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_DISABLED:
		case ConnectionResult.SERVICE_INVALID:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			Log.wtf("GPSERVICES", "CAsed? = " + isAvail);
			GooglePlayServicesUtil.getErrorDialog(isAvail, this, 4242).show();
			return false;
		}
		return true;
	}

	/**
	 * Fetches the tasks for the hotspot and wraps them in a TaskSelectService. If the trail
	 * displays a map, types "1" and "2" open MapGoogleActivity with every hotspot location and
	 * this one as the destination, and other types open MapCustomerActivity with the custom map
	 * URL. Without a map, the first task opens directly.
	 */
	private void startTaskOrMap(final HotSpot hotSpot) {

		showDialog(progressDialogId);
		new Thread(new Runnable() {

			public void run() {

				final String json_task_list = HttpSend.getTaskList(
						curUser.getUser_id(), hotSpot.getHotspot_id(),getIntent().getExtras());
				h.post(new Runnable() {
					public void run() {
						try {
							// Dismissed first so that the dialog closes on every path below,
							// including the early returns.
							dismissDialog(progressDialogId);
							if (json_task_list != null) {
								JSONObject jsonObject = new JSONObject(
										json_task_list);
								if ("100".equals(jsonObject.getString("status"))) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("tasks");
									List<HotSpotTask> tasklist = createTaskListFromJsonArr(jsonArray);
									// A hotspot without tasks has nothing to open.
									if (tasklist.isEmpty()) {
										return;
									}
									taskSelectService = new TaskSelectService(
											tasklist, hotSpot.getHotspot_id());
									if ("true".equals(curTrail
											.getTrail_display_map())) {
										String mapType = curTrail
												.getTrail_map_type();

										if ("1".equals(mapType)
												|| "2".equals(mapType)) {
											// When services are unavailable, the error dialog is
											// already showing and no screen is launched.
											if (!isGooglePlayServicesValid()) {
												return;
											}
											Intent intent = new Intent(context,
													MapGoogleActivity.class);

											// 1 mapType Google ;2 mapType
											// OneMap
											intent.putExtra(Global.ALL_LOCATION,
													location_all_hot_spot);
											// Built from latitude and longitude even for map type
											// "2", unlike the entries in location_all_hot_spot.
											location_cur_hot_spot = hotSpot
													.getHotspot_latitude()
													+ ":"
													+ hotSpot
															.getHotspot_longitude();
											intent.putExtra(Global.DES_LOCATION,
													location_cur_hot_spot);
											// The map screen always starts at the first task,
											// index 0.
											intent.putExtra(Global.TASK,
													taskSelectService.getTask(0));
											intent.putExtra(Global.SEQUENCE, 0);
											intent.putExtra(
													Global.TASKSELECTSERVICE,
													taskSelectService);
											// Tells the map screen it was entered from a hotspot;
											// the show-map button sends the BUTTON value instead.
											intent.putExtra(
													Global.MAP_ENTER_TYPE,
													Global.MAP_ENTER_TYPE_VALUE_HOTSPOT);
											intent.putExtra(
													Global.HOTSPOT_POINT,
													hotSpot.getHotspot_latitude()
															+ ":"
															+ hotSpot.getHotspot_longitude());
											intent.putExtra(
													Global.HOTSPOT_NAME,
													hotSpot.getHotspot_name());
											startActivity(intent);
										} else {// mapType Custom
											Intent intent = new Intent(context,
													MapCustomerActivity.class);
											intent.putExtra(Global.TASK,
													taskSelectService.getTask(0));
											intent.putExtra(Global.SEQUENCE, 0);
											intent.putExtra(
													Global.TASKSELECTSERVICE,
													taskSelectService);
											intent.putExtra(Global.MAP_URL,
													curTrail.getTrail_custom_map()
															.getTrail_combined_map_file_url());
											startActivity(intent);
										}
									} else {
										// Passes the first task, index 0 and the service, as the
										// map paths do.
										selectTaskActivity(taskSelectService
												.getTask(0), 0,
												taskSelectService);
									}
								} else {
									// Shows the status code itself, not the server's message.
									Toast.makeText(
											context,
											jsonObject
													.getString("status"),
											Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(context,
										"get message failure,try again please.", Toast.LENGTH_SHORT)
										.show();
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
	 * Expects `context` and `adapterHotSpotList` to be set already by initService.
	 */
	private void initView() {
		root = findViewById(R.id.root);

		tv_time_escaped = (TextView) findViewById(R.id.tv_time_escaped);
		tv_time_escaped.setTypeface(FontUtils.getTypeface(context));

		list_hotspots = (ListView) findViewById(R.id.list_hotspot);
		btn_show_end = (ImageButton) findViewById(R.id.show_end);
		btn_show_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popWindow_btn_end_trail.show();
			}
		});

		btn_show_locate = (ImageButton) findViewById(R.id.show_locate);
		btn_show_map = (ImageButton) findViewById(R.id.show_map);

		// A zero cache colour hint makes the scrolling cache transparent, so the list background
		// shows while scrolling.
		list_hotspots.setCacheColorHint(0);

		list_hotspots.setAdapter(adapterHotSpotList);

		list_hotspots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String status = null;
				// The item comes from the adapter's list, so positions match the rows on screen.
				final HotSpot hotSpot = adapterHotSpotList.getList().get(
						position);
				status = adapterHotSpotList.getList().get(position)
						.getHotspot_status();

				// Locked hotspots show the sequence error; Incomplete ones stamp and save the
				// hotspot's start time, then load tasks. Any other status does nothing.
				if ("Locked".equals(status)) {
					popWindow_message.show(root, getResources().getString(R.string.err_hotspot_sequence));
				} else if ("Incomplete".equals(status)) {
					
					StructureTrail structrueTrail = null;
					try {
						structrueTrail = IOUtils
								.getCurTrailStruct(HotspotListActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StructureHotspot sHotspot = structrueTrail
							.getHotspotById(hotSpot.getHotspot_id());
					sHotspot.initStartTime();
					IOUtils.saveCurTrailStruct(HotspotListActivity.this,
							structrueTrail);
					startTaskOrMap(hotSpot);
				}

			}
		});

		// show user's location
		btn_show_locate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Showing the distance is offered only for map types other than "3".
				if (!"3".equals(curTrail.getTrail_map_type())) {
					Intent intent = new Intent(context,
							ActivityShowDistance.class);
					startActivity(intent);
				}
			}
		});

		// show all hotspot on map
		btn_show_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String map_type = "";

				// When the trail does not display a map, the button does nothing.
				if ("true".equals(curTrail.getTrail_display_map())) {
					map_type = curTrail.getTrail_map_type();

					Intent intent = null;
					if ("1".equals(map_type) || "2".equals(map_type)) {
						// mapType 1 is Google map ;2 is oneMap
						intent = new Intent(context, MapGoogleActivity.class);

					} else {
						// mapType 3 is self-up map
						intent = new Intent(context, MapCustomerActivity.class);
						intent.putExtra(
								Global.MAP_URL,
								curTrail.getTrail_custom_map()
										.getTrail_combined_map_file_url());
					}

					if (intent != null) {
						intent.putExtra(Global.MAP_ENTER_TYPE,
								Global.MAP_ENTER_TYPE_VALUE_BUTTON);
						// Sends the hotspots JSON from the last successful load so the map screen
						// can plot them.
						intent.putExtra(Global.HOTSPOTS_JSON, json_hot_spots); 
						startActivity(intent);
					}
				}

			}
		});
		
		// Offline mode disables the locate button, and it also disables the map button unless the
		// trail uses map type "3".
		if (HttpSend.isOffline(getIntent().getExtras())) {
			btn_show_locate.setEnabled(false);
			if (!curTrail.getTrail_map_type().equals("3")) {
				btn_show_map.setEnabled(false);
			}
		}
		
		btnShowLeaderBoard = (ImageButton)findViewById(R.id.leader_board);
		btnShowLeaderBoard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LeaderBoardActivity.class);
				// Opens the leader board for this trail with specifyUser set to false.
				intent.putExtra("trailId", curTrail.getTrail_id());
				intent.putExtra("specifyUser", false);
				context.startActivity(intent);				
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the ticker loop after its current sleep.
		blShowTime = false;

	}

	/**
	 * Each tick adds one second, sleeps for a second, then posts the formatted time to the UI
	 * thread. If the server has just set 125, the next tick displays 126 formatted by
	 * Utils.secondsToTime.
	 */
	class ShowTimeThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				while (blShowTime) {
					ecapsedTime++;
					Thread.sleep(1000);
					h.post(new Runnable() {
						public void run() {
							tv_time_escaped.setText(Utils.secondsToTime(
									ecapsedTime, false));
						}
					});
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * The framework calls this the first time showDialog uses an id and reuses the dialog for
	 * later calls, so a single ProgressDialog serves every load in this screen.
	 */
	@Override 
	protected Dialog onCreateDialog(int id) { 
		Dialog dialog; 
		switch(id) { 
		case progressDialogId: 
			dialog = new ProgressDialog(context); 
			((ProgressDialog) dialog).setMessage("Loading..."); 
			break; 
		default: 
			dialog = super.onCreateDialog(id); 
			break; 
		} 
		return dialog; 
		
		
	}

	/**
	 * Converts each array element through JsonUtils. A JSONException returns the tasks parsed so
	 * far, and an empty array gives an empty list, which startTaskOrMap treats as nothing to open.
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
			Log.i(TAG_EX, "HotspotListActivity : createTaskListFromJsonArr:" + e.getMessage());
		}
		return list;
	}

}
