/*
 * Shows a live camera preview behind an arrow that points from the device's position toward one
 * hot spot, and opens that hot spot's first task once the device comes within range. onCreate sets
 * up the services, views, sensor and location listeners and the camera. onResume reads the hot
 * spot from the launching intent and starts location and sensor updates. Each heading change turns
 * the arrow using the bearing that the location listener last stored. When a location falls within
 * range, updates stop and the task list is fetched on a background thread; the handler hands the
 * result back to the main thread, which launches the matching task screen.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShowAngel extends MapActivity implements SurfaceHolder.Callback {

	/**
	 * Built on the main thread, so work posted to it from startTask's background thread can show
	 * toasts, dismiss dialogs and start activities.
	 */
	private Handler h = new Handler();
	private User curUser;
	private Context context;
	private Intent intent;
	private HotSpot hotSpot;
	private ImageView img_back,img_arrow;
	private TextView tv_name;
	private SensorUtils sensorUtils;
	private TaskSelectService taskSelectService;
	/**
	 * End angle of the last heading animation, so the next one starts where the previous one
	 * stopped; currentDegree_arrow does the same for the arrow.
	 */
	private float currentDegree = 0f;
	private float currentDegree_arrow = 0f;
	/**
	 * Bearing to the hot spot from MapUtils.gps2d, written on each location update and read on
	 * each heading change; it stays 0.0 until the first location arrives.
	 */
	private double destinationDegree=0.0;
	private Camera camera;
	private SurfaceView surfaceView;
	private MyCurLocation myCurLocation=null;
	/**
	 * Same id is passed to showDialog, dismissDialog and matched in onCreateDialog.
	 */
	private final int progressDialogId=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_angel);
		// initService must run first: initView registers listeners on sensorUtils and
		// myCurLocation and uses context for the typeface, all of which initService assigns.
		initService();
		initView();
		initCamera();
		setFont();
	}

	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog the first time an id is shown; only progressDialogId builds a
		// ProgressDialog, any other id goes to the superclass.
		Dialog dialog;
		switch (id) {
		case progressDialogId:
			dialog= new ProgressDialog(context);
			((ProgressDialog)dialog) 
				.setMessage("Loading...");
			break;
		default:
			dialog=super.onCreateDialog(id);
			break;
		}
		return dialog;
	}



	private void setFont() {
		
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();// back
			}
		});
		
		img_arrow=(ImageView)findViewById(R.id.img_arrow);
		tv_name = (TextView) findViewById(R.id.spot_name);

		TranslateAnimation translateAnimation=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 150f);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(100);
		
		tv_name.setTypeface(FontUtils.getTypeface(context));
		sensorUtils.setAngelChangedListener(new SensorUtils.AngelChangedListener() {
			@Override
			public void onAngelchanged(float angel, float degreeX, float degreeY) {
				RotateAnimation ra=new RotateAnimation(currentDegree, -angel,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setFillAfter(true);
				ra.setDuration(100);
				// Stored as the start angle for the next heading animation.
				currentDegree=-angel;
				
				// rotate the arrow towards the hot spot relative to the heading
				float arrowDegree;
				// Example: heading 30 with bearing -45 gives 30+180-45 = 165, and the arrow turns
				// to -165; heading 30 with bearing 45 gives 30-45 = -15, and the arrow turns to
				// 15.
				if(destinationDegree<0){
					arrowDegree=(float) (angel+180+destinationDegree);
				}else{
					arrowDegree=(float) (angel-destinationDegree);
				}
				// Pivot (0.5, 1) turns the arrow about the bottom centre of its image rather than
				// its middle.
				RotateAnimation ra_arrow=new RotateAnimation(currentDegree_arrow, -arrowDegree,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 1f);
				ra_arrow.setFillAfter(true);
				ra_arrow.setDuration(100);
				img_arrow.startAnimation(ra_arrow);
				currentDegree_arrow=-arrowDegree;
			}
		});
		myCurLocation.setOnLocationChangedListener(new MyCurLocation.OnLocationChangedListener() {
			
			@Override
			public void onLocationChanted(Location location) {
				
				// Hot spot coordinates are stored as strings; Double.valueOf and
				// Double.parseDouble throw NumberFormatException if they are not numeric.
				destinationDegree=MapUtils.gps2d(location.getLatitude(), 
						location.getLongitude(),
						Double.valueOf(hotSpot.getHotspot_latitude()), 
						Double.valueOf(hotSpot.getHotspot_longitude()));
				if(hotSpot!=null){
					float distance=MapUtils.caculateDistanceGoogleAPI(location.getLatitude(),
							location.getLongitude(), 
							Double.parseDouble(hotSpot.getHotspot_latitude()), 
							Double.parseDouble(hotSpot.getHotspot_longitude()));
					// The first update within the stored range starts the task; updates stop until
					// it fails or the screen resumes.
					if(distance <= IOUtils.getRange(context)){
						// Stopping updates before the fetch keeps later updates that are still in
						// range from starting a second request.
						myCurLocation.disableMyLocation();
						startTask(hotSpot);//start the task
					}	
				}
			}
		});

	}

	private void initCamera() {
		surfaceView=(SurfaceView) findViewById(R.id.surface);
		// Push buffers is the surface type camera preview needs on older Android versions;
		// addCallback routes surface events to this activity's surfaceCreated, surfaceChanged and
		// surfaceDestroyed.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(this);
		
		
		// The camera is opened here and released in onPause, onStop or surfaceDestroyed,
		// whichever comes first. Each of them sets it to null afterwards; onResume opens it again.
		camera=Camera.open();
		// Rotates the preview 90 degrees so it displays upright in portrait.
		camera.setDisplayOrientation(90);
		
		
		
		
	}



	@Override
	protected void onStop() {
		super.onStop();
		// onPause has usually released the camera already, so the null check keeps release from
		// running twice.
		if(camera!=null){
			camera.release();
			camera=null;
		}
	}



	private void initService() {
		// Assigned before anything else because every helper below and later code takes this
		// context.
		context = this;
		myCurLocation=MapUtils.getMyCurLocation(context);
		sensorUtils=new SensorUtils(context);
		String json_user = IOUtils.getCurUser(context);
		// Parsed from the stored JSON; startTask sends its user id with the task request.
		curUser = JsonUtils.convertJson2User(json_user);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(camera!=null){
			camera.release();
			camera=null;
		}
		// Location and sensor updates stop while the screen is hidden; onResume starts them again.
		myCurLocation.disableMyLocation();
		sensorUtils.removeListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		myCurLocation.enableMyLocation();
		intent = getIntent();
		// Read again on each resume from the extra named "hotSpot"; the location listener and
		// startTask both depend on it.
		hotSpot = (HotSpot) intent.getSerializableExtra("hotSpot");
		tv_name.setText(hotSpot.getHotspot_name());
		
		
		sensorUtils.registerListenre();
		// onPause released the camera; it is opened again, and the preview restarts at once when
		// the surface is still there.
		if(camera==null){
			camera=Camera.open();
			camera.setDisplayOrientation(90);
			// If the surface still exists, no new surfaceCreated callback will come, so the
			// preview is started directly; otherwise surfaceCreated starts it when a surface
			// appears.
			if(surfaceView.getHolder().getSurface()!=null&&surfaceView.getHolder().getSurface().isValid()){
				surfaceCreated(surfaceView.getHolder());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// No surface means nothing to draw on, so the camera is released; otherwise the preview is
		// stopped and restarted on the changed holder. An IOException is only logged.
		if(holder.getSurface()==null)
		{
			if(camera!=null)
			{
				camera.release();
				camera=null;
			}
		}else{
			try {
				camera.stopPreview();
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Needs a camera opened by initCamera or onResume; an IOException is only logged and
			// no preview appears.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Release here covers the case where the surface goes away before onPause.
		if(camera!=null){
			camera.release();
			camera=null;
		}
	}
	
	
	private void startTask(final HotSpot hotSpot) {
		// The HTTP call runs on a new thread because Android forbids network access on the main
		// thread.
		showDialog(progressDialogId);  //show the dialog
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the user id, hot spot id and every extra of the launching intent; a null
				// result is treated below as a failed request.
				final String json_task_list = HttpSend.getTaskList(curUser.getUser_id(),
						hotSpot.getHotspot_id(),getIntent().getExtras());
				h.post(new Runnable() {
					@Override
					public void run() {
						try {
							dismissDialog(progressDialogId);  //dismiss the dialog
							if (json_task_list != null) {
								JSONObject jsonObject = new JSONObject(json_task_list);
								// Status "100" means success. On any other status, a null reply or
								// a JSON error, location updates are turned back on, so the next
								// in-range update retries the request.
								if ("100".equals(jsonObject.getString("status"))) {
									JSONArray jsonArray = jsonObject.getJSONArray("tasks");
									List<HotSpotTask> tasklist = createTaskListFromJsonArr(jsonArray);
									// The service is also put into the task screen's intent, so
									// that screen sees the full list; index 0 and sequence 0 both
									// mean the first task.
									taskSelectService = new TaskSelectService(tasklist,hotSpot.getHotspot_id());
									selectTaskActivity(taskSelectService.getTask(0),0);
								} else {
									myCurLocation.enableMyLocation();
									Toast.makeText(context,jsonObject.getString("status"),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								myCurLocation.enableMyLocation();
								Toast.makeText(context,"get message failure,try again please.",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							myCurLocation.enableMyLocation();
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * A JSONException stops the loop and returns the tasks parsed so far: if element 2 of 4 fails,
	 * the list holds elements 0 and 1.
	 */
	private List<HotSpotTask> createTaskListFromJsonArr(JSONArray jsonArray) {
		List<HotSpotTask> list=new ArrayList<HotSpotTask>();
		try {
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				HotSpotTask hotSpotTask=JsonUtils.convertJson2HotSpotTask(jsonObject.toString());
				list.add(hotSpotTask);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Chooses the screen by task type, and for Quiz and Upload_Media also by subtype. The two MCQ
	 * subtypes share one screen, as do Scan_AR_Card and ThreeD_AR.
	 */
	private void selectTaskActivity(HotSpotTask hotSpotTask,int sequence) {
		Intent intent=null;
		String taskType = hotSpotTask.getTask_type();
		String subType = hotSpotTask.getTask_sub_type();
		if(TaskType.Article.getType().equals(taskType)){
			intent=new Intent(context,TaskArticleActivity.class);
		}else if(TaskType.Listen_Audio.getType().equals(taskType)){
			intent=new Intent(context,TaskListenAudioActivity.class);
		}else if(TaskType.Quiz.getType().equals(taskType)){
			if(TaskSubType.Essay.getSubType().equals(subType)){
				intent=new Intent(context,TaskQuizEssayActivity.class);
			}else if(TaskSubType.FIB.getSubType().equals(subType)){
				intent=new Intent(context,TaskQuizFIBActivity.class);
			}else if(TaskSubType.MCQ_Multiple.getSubType().equals(subType)){
				intent=new Intent(context,TaskQuizMCQActivity.class);
			}else if(TaskSubType.MCQ_Single.getSubType().equals(subType)){
				intent=new Intent(context,TaskQuizMCQActivity.class);
			}else if(TaskSubType.SA.getSubType().equals(subType)){
				intent=new Intent(context,TaskQuizSAActivity.class);
			}
		}else if(TaskType.Scan_AR_Card.getType().equals(taskType)){
			intent=new Intent(context,TaskArActivity.class);
		}else if(TaskType.ThreeD_AR.getType().equals(taskType)){
			intent=new Intent(context,TaskArActivity.class);
		}else if(TaskType.Upload_Media.getType().equals(taskType)){
			if(TaskSubType.Photo.getSubType().equals(subType)){
				intent=new Intent(context,TaskUploadPhotoActivity.class);
			}else if(TaskSubType.Video.getSubType().equals(subType)){
				intent=new Intent(context,TaskUploadVideoActivity.class);
			}
		}else if(TaskType.Watch_Video.getType().equals(taskType)){
			intent=new Intent(context,TaskWatchVideoActivity.class);
		}else if(TaskType.Webpage.getType().equals(taskType)){
			intent=new Intent(context,TaskWebPageActivity.class);
		}
		// A type or subtype that no screen plays opens nothing.
		if(intent==null){
			return;
		}
		// The task screen receives the task, its position in the list and the service holding the
		// full list.
		intent.putExtra(Global.TASK, hotSpotTask);
		intent.putExtra(Global.SEQUENCE, sequence);
		intent.putExtra(Global.TASKSELECTSERVICE,taskSelectService);
		startActivity(intent);
	}

}
