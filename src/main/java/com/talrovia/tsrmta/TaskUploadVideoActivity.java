/*
 * Lets the user record or pick a video for an upload task and checks it. The video is then either
 * posted to the server or, when the launching intent marks the session offline, copied to external
 * storage and queued in a local database. A TempUploadMsg row keyed by user id and task id tracks
 * the upload: prepareUpload saves it, uploadSuccess marks it successful, and uploadFailed, a
 * failure response or a lost connection deletes it. initData reads that row on start to restore
 * the status text and button states. Each result also marks the task achieved or not in the stored
 * trail structure. initService must run first because it sets the context, task, sequence and user
 * the other methods read, and it registers the connectivity receiver that onDestroy unregisters.
 */
package com.talrovia.tsrmta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.NetUtils;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.dao.TempUploadMsgDao;
import com.talrovia.tsrmta.db.LocalAnswerHelper;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.StructureTrail;
import com.talrovia.tsrmta.domain.TempUploadMsg;
import com.talrovia.tsrmta.domain.Trail;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频任务执行界面
 * 继承类：BaseActivity
 * 实现方法：
 * onCreate()  oncreate
 * initService()  初始化服务
 * initView()  初始化控件
 * initData()  初始化界面数据
 * onActivityResult()  activity返回值
 * validateFile()  验证文件类型
 * onDestroy()  ondestroy
 * uploadSuccess()  上传成功回调
 * uploadFailed()  上传失败回调
 * uploadFile()  上传视频
 * 内部类：ConnectionChangeReceiver 监测网络变化广播接收器
 */
public class TaskUploadVideoActivity extends BaseActivity {

	/**
	 * Deserialized from the launching intent; getTask(sequence+1) returning null is how this
	 * screen detects that it shows the last task.
	 */
	private TaskSelectService taskSelectService;//任务执行服务
	private Context context;
	private Button btn_next;
	private TextView tv_description;
	private ImageView img_back;
	private TextView tv_state;
	private ProgressBar progressBar;

	private Button btn_album;//album
	private Button btn_camera;//from camera
	private Button btn_upload;//upload
	
	private String curFileName;
	private File curFile;
	private HotSpotTask hotSpotTask;
	/**
	 * Position of this task in the task service, read from the intent with a default of 0.
	 */
	private int sequence;
	
	private Intent intent;
	/**
	 * Request codes for the capture and pick intents; onActivityResult handles both results the
	 * same way and does not check which one came back.
	 */
	private static int TAKE_VIDEO = 1;
	private static int SELECT_VIDEO = 2;
	
	private TempUploadMsgDao tempUploadMsgDao;
	private User curUser;
	
	private ConnectionChangeReceiver connectionChangeReceiver;

	/**
	 * 任务执行界面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		initService();
		initView();
		initData();

		//发送通知
		needNotification();
		
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		// context is already set here because initService ran before this line.
		tv_title.setTypeface(FontUtils.getTypeface(context));
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		tv_description.setText( hotSpotTask.getTask_upload_media().getUpload_description());
		//显示上次上传的状态
		TempUploadMsg tempUploadMsg = tempUploadMsgDao.getTempUploadMsg(curUser.getUser_id(), hotSpotTask.getTask_id());
		// No row means no upload was started or the last one was deleted after failing, so the
		// layout's default state is kept.
		if(tempUploadMsg != null){//等待上传结果
			if(tempUploadMsg.isSuccess()){
				tv_state.setText("Upload completed");
				progressBar.setVisibility(View.GONE);
				btn_album.setEnabled(true);
				btn_camera.setEnabled(true);
			}else{
				// A row that is not yet successful counts as a pending upload, so both inputs stay
				// disabled until success or loss of connection.
				tv_state.setText("uploading video...");
				progressBar.setVisibility(View.VISIBLE);
				btn_album.setEnabled(false);
				btn_camera.setEnabled(false);
			}
		}
	}

	/**
	 * 任务执行界面控件初始化
	 */
	private void initView() {
		progressBar = (ProgressBar)findViewById(R.id.upload_progress);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {//返回按钮:顶部左边的
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_description = (TextView)findViewById(R.id.tv_description);
		tv_description.setTypeface(FontUtils.getTypeface(context));
		tv_state = (TextView) findViewById(R.id.upload_state);
		tv_state.setTypeface(FontUtils.getTypeface(context));
		
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_album = (Button) findViewById(R.id.btn_album);
		btn_camera = (Button) findViewById(R.id.btn_camera);
		
		btn_camera.setOnClickListener(new View.OnClickListener() {//录像按钮事件
			
			@Override
			public void onClick(View v) {
				// Clears the previous selection before recording, so a cancelled capture does not
				// leave an old file behind.
				curFile = null;
				curFileName = null;
				Intent intent = new Intent(  
	                    MediaStore.ACTION_VIDEO_CAPTURE);  
	            // EXTRA_DURATION_LIMIT is in seconds, so the recorder receives a limit of 61.
	            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60+1);  
				startActivityForResult(intent, TAKE_VIDEO);
			}
		});
		btn_upload = (Button) findViewById(R.id.btn_upload);//上传
		btn_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		if(taskSelectService.getTask(sequence+1)==null){//如果是最后一个任务,改变按钮背景
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}
		
		btn_next.setOnClickListener(new View.OnClickListener() {//任务下面的nextbtn
			
			@Override
			public void onClick(View v) {
				gotoNext(taskSelectService, sequence);
			}
		});
		
		btn_album.setOnClickListener(new View.OnClickListener() {//选择视频按钮事件
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, SELECT_VIDEO); 
			}
		});
   
	}
	
	/**
	 *  上传文件
	 */
	@SuppressWarnings("deprecation")
	private void uploadFile() {
		// Does nothing unless onActivityResult has set a validated file.
		if(curFile != null){
			// The pending row is saved before either branch, so the success and failure paths
			// below always have a row to update or delete.
			prepareUpload();
			
			// The offline decision comes from the launching intent's extras, not from live
			// connectivity.
			if(HttpSend.isOffline(this.getIntent().getExtras())){
				//断网状态，将数据保存在本机中
				File destFile = new File(Utils.extDir, hotSpotTask.getTask_id()+".mp4");
				if(destFile.exists()){
					destFile.delete();
				}
				try {
					Utils.copyFile(curFile, destFile);
					//prepare a offline task, store in the db
					LocalAnswerHelper localAnswerHelper = new LocalAnswerHelper(context);
					localAnswerHelper.insertTask(hotSpotTask.getTask_id(), destFile.getAbsolutePath());
					// Passes a built status-100 response, so the offline path reuses the same
					// success handling as a server reply.
					uploadSuccess("{\"status\":100}");
				} catch (IOException e) {
					e.printStackTrace();
					uploadFailed();
				}
			}else{
			   try {
				   AjaxParams params = new AjaxParams();
					// The request JSON is built by concatenation with the ids unquoted, e.g. user
					// 7 and task 42 give {"user_id":7,"task_id":42}.
					params.put("request", "{\"user_id\":"+ curUser.getUser_id() +",\"task_id\":"+ hotSpotTask.getTask_id() +"}");
					params.put("call", "mobile");
					params.put("file", curFile);//file,即文件
						FinalHttp finalHttp = new FinalHttp();
						// post returns at once; the outcome is handled only in the callbacks
						// below.
						finalHttp.post(Global.getServer() + "/WebService/Task/SubmitTaskSession",  params, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								uploadSuccess(t);
								
							}
							
							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								// uploadFailed runs only when a throwable is supplied; otherwise
								// the screen stays in its uploading state.
								if(t != null){
									uploadFailed();
								}
							}

						});
				} catch (Exception e) {
					e.printStackTrace();
					// Covers exceptions while building or starting the request, before any
					// callback can run.
					uploadFailed();
				}
			}
		}
	}

	/**
	 * 状态更新
	 */
	private void prepareUpload() {
		tv_state.setText("uploading video...");
		TempUploadMsg tempUploadMsg = new TempUploadMsg();
		tempUploadMsg.setUserId(curUser.getUser_id());
		tempUploadMsg.setTaskId(hotSpotTask.getTask_id());
		// The trail id comes from the current trail stored as JSON.
		Trail curTrail = JsonUtils.convertJson2Trail(IOUtils.getCurTrail(context));
		tempUploadMsg.setTrailId(curTrail.getTrail_id());
		tempUploadMsgDao.save(tempUploadMsg);
		// Inputs stay disabled until uploadSuccess, uploadFailed or the connectivity receiver
		// enables them again.
		btn_album.setEnabled(false);
		btn_camera.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
	}

	
	/**
	 * activity返回值处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks and recordings are ignored, leaving curFile as it was.
		if(resultCode == RESULT_OK){
			try {
				Uri selectedImage = data.getData();
				// A URI that cannot be resolved to a path gives null and is silently skipped.
				String filePath= IOUtils.getPathByVideoUri(selectedImage, this);
				if(filePath != null){
					curFile = new File(filePath);
					// curFileName must be set before validateFile, which checks the extension on
					// this field rather than on its argument.
					curFileName = curFile.getAbsolutePath();
					// A rejected file is cleared so uploadFile cannot send it later.
					if(!validateFile(curFile)){
						curFile = null;
						curFileName = null;
						tv_state.setText("Video must not exceed 6MB and only .mp4 format is supported");
					}else{
						uploadFile();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 验证文件类型
	 * @param file 文件
	 * @return true , 表示 文件类型正确
	 */
	private boolean validateFile(File file){
		boolean isVaildFile = false;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// available() on a freshly opened stream serves as the size; anything over 24616960
			// bytes is rejected.
			if(fis.available()>24616960)//文件大小限制
				return isVaildFile;
			// The check is case-sensitive: only .mp4 and .MP4 pass, so a name ending in .Mp4 is
			// rejected.
			if(curFileName.endsWith(".MP4")||curFileName.endsWith(".mp4"))//文件类型必须是mp4
				isVaildFile = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fis != null)
				try {
					fis.close();
				} catch (Exception e) {}
		}
		return isVaildFile;
	}

	private void initService() {
		context = this;
		this.intent = getIntent();
		// Both objects are Serializable extras, so this activity works on its own deserialized
		// copies.
		taskSelectService = (TaskSelectService)this.intent.getSerializableExtra(Global.TASKSELECTSERVICE);
		hotSpotTask = (HotSpotTask) this.intent.getSerializableExtra(Global.TASK);
		sequence = this.intent.getIntExtra(Global.SEQUENCE, 0);
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
		tempUploadMsgDao = new TempUploadMsgDao(context);
		connectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();  
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		// Registered on every create and unregistered in onDestroy; the receiver reads fields set
		// above, so it is registered last.
		context.registerReceiver( connectionChangeReceiver, filter); 
	}
	/**
	 * 销毁函数
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(connectionChangeReceiver);
	}
	
	class ConnectionChangeReceiver extends BroadcastReceiver {  
		  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action=intent.getAction();  
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){  
				// Only losing the connection is handled; regaining it does nothing.
				if(!NetUtils.isConn(context)){
					try {
						TempUploadMsg tempUploadMsg = tempUploadMsgDao.getTempUploadMsg(curUser.getUser_id(), hotSpotTask.getTask_id());
						if(tempUploadMsg != null){//等待上传结果
							// A pending upload is treated as failed and its row deleted, so the
							// next start shows the default state; a successful row is kept.
							if(!tempUploadMsg.isSuccess()){
								progressBar.setVisibility(View.GONE);
								tv_state.setText("Uploading failed.");
								btn_album.setEnabled(true);
								btn_camera.setEnabled(true);
								tempUploadMsgDao.delete(curUser.getUser_id(), hotSpotTask.getTask_id());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}  
		}  
	}
	/**
	 * 上传成功回调函数
	 * @param response String
	 */
	private void uploadSuccess(String response){
		try {
			JSONObject jsonObject = new JSONObject(response);
			// getString turns a numeric status into text, so both {"status":100} and
			// {"status":"100"} count as success.
			if("100".equals(jsonObject.getString("status"))){//上传成功
				tv_state.setText("Upload completed.");
				progressBar.setVisibility(View.GONE);
				btn_album.setEnabled(true);
				btn_camera.setEnabled(true);
				TempUploadMsg tempUploadMsg = tempUploadMsgDao.getTempUploadMsg(curUser.getUser_id(), hotSpotTask.getTask_id());
				// prepareUpload's row is marked successful, unless the network receiver has
				// deleted it meanwhile.
				if(tempUploadMsg != null){
					tempUploadMsg.setSuccess(true);//上传状态表上传列表置为true
					tempUploadMsgDao.update(tempUploadMsg);//保持信息
				}
				StructureTrail curTrail = null;
				try {
					curTrail = IOUtils.getCurTrailStruct(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If reading the trail failed, curTrail is null and nothing is recorded locally.
				if(curTrail != null){
					// Marks the task achieved in the stored trail structure and writes it back.
					curTrail.setTaskAchived(hotSpotTask.getTask_id(), true);//该任务完成
					IOUtils.saveCurTrailStruct(this, curTrail);//保存数据
				}
				// Returns here so the failure handling below runs only for other statuses, a
				// missing status or an unparseable response.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same cleanup as uploadFailed, except the trail structure is left unchanged.
		progressBar.setVisibility(View.GONE);
		tv_state.setText("Uploading failed.");
		btn_album.setEnabled(true);
		btn_camera.setEnabled(true);
		tempUploadMsgDao.delete(curUser.getUser_id(), hotSpotTask.getTask_id());
	}
	
	/**
	 * 上传失败回调函数
	 */
	private void uploadFailed() {
		progressBar.setVisibility(View.GONE);
		tv_state.setText("Uploading failed.");
		btn_album.setEnabled(true);
		btn_camera.setEnabled(true);
		// Deleting the row makes initData show the default state the next time this task is
		// opened.
		tempUploadMsgDao.delete(curUser.getUser_id(), hotSpotTask.getTask_id());
		StructureTrail curTrail = null;
		try {
			curTrail = IOUtils.getCurTrailStruct(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException while reading leaves curTrail null, and nothing is recorded locally.
		if(curTrail != null){
			// Records the task as not achieved, replacing any earlier achieved flag in the stored
			// trail.
			curTrail.setTaskAchived(hotSpotTask.getTask_id(), false);//该任务未完成
			IOUtils.saveCurTrailStruct(this, curTrail);//保存数据
		}
	}
}
