/*
 * Lets the user attach one photo to a hot-spot task, taken with the camera or picked from the
 * gallery, and submits it either by multipart HTTP POST or, in offline mode, by copying it to
 * local storage. Both pickers return through onActivityResult, which resolves a path, recompresses
 * the image, validates it and calls upLoadFile. A TempUploadMsg row keyed by user and task records
 * the attempt: prepareUpload saves it, uploadSuccess marks it successful, and uploadFailed or a
 * loss of connectivity deletes it. initData reads that row when the screen reopens to restore the
 * pending or completed display, and the trail structure's achieved flag for the task is set on
 * success and cleared on failure.
 */
package com.talrovia.tsrmta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.ImageFactory;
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
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskUploadPhotoActivity extends BaseActivity {
	private ImageView img_back;
	private ProgressBar progressBar;
	private TextView tv_upload_state;
	private TextView tv_description;
	private Button btn_next;
	private Button btn_upload_photo;
	private Button btn_camera, btn_album;
	private TaskSelectService taskSelectService;
	private HotSpotTask hotSpotTask;
	private int sequence;
	private User curUser;
	private TempUploadMsgDao tempUploadMsgDao;
	private ConnectionChangeReceiver connectionChangeReceiver;
	private Context context;
	private Intent intent;
	/**
	 * Fixed camera output file test.jpg inside the directory created by initData; the camera
	 * writes into it and onActivityResult deletes it after use.
	 */
	private File img;
	/**
	 * Image currently chosen for upload; while it is null, upLoadFile skips the upload.
	 */
	private File curFile;
	private String curFileName;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the two sources apart
	 * by whether the result carries a resolvable data URI, not by these codes.
	 */
	private static int TAKE_CAMERA = 1;
	private static int SELECT_PICTURE = 2;
	/**
	 * Extension chosen by validateFile and used by the offline branch of upLoadFile to name the
	 * copied file.
	 */
	private String fileExt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_photo);
		needNotification();
		// Order matters: initService sets context, the task, the service and the sequence that
		// initView and initData read, and initData needs the views created by initView.
		initService(); // 初始化各Service一些默认值
		initView(); // 初始化View
		initData(); // 初始化数据
		((TextView) findViewById(R.id.tv_title)).setTypeface(FontUtils.getTypeface(context));
	}

	private void initData() {
		File imgDir = new File(Environment.getExternalStorageDirectory(), "placeholder");
		imgDir.mkdirs();

		img = new File(imgDir, "test.jpg");
		tv_description.setText(hotSpotTask.getTask_upload_media().getUpload_description());
		// A saved record means an earlier attempt for this user and task; with none, the layout's
		// default state is kept and both pickers stay usable.
		TempUploadMsg tempUploadMsg = tempUploadMsgDao.getTempUploadMsg(curUser.getUser_id(), hotSpotTask.getTask_id());
		if (tempUploadMsg != null) {
			if (tempUploadMsg.isSuccess()) {
				tv_upload_state.setText("Upload completed");
				progressBar.setVisibility(View.GONE);
				btn_album.setEnabled(true);
				btn_camera.setEnabled(true);
			} else {
				// An unfinished record is shown as still uploading, and the pickers stay disabled
				// until a success, failure or connectivity loss changes it.
				tv_upload_state.setText("uploading photo...");
				progressBar.setVisibility(View.VISIBLE);
				btn_album.setEnabled(false);
				btn_camera.setEnabled(false);
			}
		}
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.upload_progress);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_upload_state = (TextView) findViewById(R.id.upload_state);
		tv_description.setTypeface(FontUtils.getTypeface(context));
		tv_upload_state.setTypeface(FontUtils.getTypeface(context));

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_album = (Button) findViewById(R.id.btn_album);
		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
				// The cast to long before multiplying keeps large cards from overflowing int;
				// integer division rounds down, so 1000 free blocks of 4096 bytes give 4,096,000 /
				// 1,048,576 = 3 MB and the capture is refused.
				long megAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
				if (megAvailable < 4) {
					Toast.makeText(TaskUploadPhotoActivity.this, "Please ensure at least 4 MB of memory to continue", Toast.LENGTH_LONG).show();
				} else {
					// Clearing the previous choice keeps an older photo from being uploaded if
					// this capture yields nothing.
					curFile = null;
					curFileName = null;
					// use intent to start the camera
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

					try {
						// The file is created before its URI goes to the camera; onActivityResult
						// treats a length of zero afterwards as a failed capture.
						img.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// the intent needs to know where to store the photo
					Uri uri = Uri.fromFile(img);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

					// start the intent, and wait for it to return with a
					// result
					startActivityForResult(intent, TAKE_CAMERA);
				}
			}
		});

		btn_upload_photo = (Button) findViewById(R.id.btn_upload);
		btn_upload_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		// With no task at sequence + 1, the next button gets the hot-spots button background.
		if (taskSelectService.getTask(sequence + 1) == null) {
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoNext(taskSelectService, sequence);
			}
		});

		btn_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* SDK 19 及以上使用 ACTION_OPEN_DOCUMENT，否则使用 ACTION_GET_CONTENT */
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				} else {
					intent.setAction(Intent.ACTION_GET_CONTENT);
				}
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, SELECT_PICTURE);
			}
		});
	}

	private void upLoadFile() {
		// upload now
		if (curFile != null) {
			// prepareUpload saves the pending record and locks the pickers before either branch
			// runs, so both outcomes below can settle that record.
			prepareUpload();
			// In offline mode the photo is copied to Utils.extDir as the task id plus fileExt, for
			// example task 42 with .jpg gives 42.jpg, replacing any earlier copy, and the copy is
			// registered with LocalAnswerHelper.
			if (HttpSend.isOffline(getIntent().getExtras())) {
				File f = new File(Utils.extDir, hotSpotTask.getTask_id() + fileExt);
				if (f.exists()) {
					f.delete();
				}
				try {
					Utils.copyFile(curFile, f);
					new LocalAnswerHelper(context).insertTask(hotSpotTask.getTask_id(), f.getAbsolutePath());
					// A synthetic status 100 reply sends the offline copy through the same success
					// path as a server answer.
					uploadSuccess("{\"status\":100}");
				} catch (IOException e) {
					e.printStackTrace();
					uploadFailed();
				}
			} else {
				try {
					AjaxParams params = new AjaxParams();
					// The request field is JSON built by concatenation, for example user 7 and
					// task 42 give {"user_id":7,"task_id":42}; the photo is sent as the multipart
					// field named file.
					params.put("request", "{\"user_id\":" + curUser.getUser_id() + ",\"task_id\":" + hotSpotTask.getTask_id() + "}");
					params.put("call", "mobile");
					params.put("file", curFile);
					FinalHttp fh = new FinalHttp();
					fh.post(Global.getServer() + "/WebService/Task/SubmitTaskSession", params, new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// The raw response body is passed on, and uploadSuccess decides from
							// its status field whether the upload really succeeded.
							uploadSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (t != null) {
								uploadFailed();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					uploadFailed();
				}
			}
		}
		Log.wtf("TUPA", "upload ok");
	}

	private void prepareUpload() {
		tv_upload_state.setText("uploading photo...");
		TempUploadMsg tempUploadMsg = new TempUploadMsg();
		tempUploadMsg.setUserId(curUser.getUser_id());
		tempUploadMsg.setTaskId(hotSpotTask.getTask_id());
		// The current trail is read from stored JSON so that the record also carries the trail id.
		Trail curTrail = JsonUtils.convertJson2Trail(IOUtils.getCurTrail(context));
		tempUploadMsg.setTrailId(curTrail.getTrail_id());
		tempUploadMsgDao.save(tempUploadMsg);
		// Disabling both pickers prevents a second selection from replacing curFile while this
		// upload is pending.
		btn_album.setEnabled(false);
		btn_camera.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void compressImage() {
		File placeHolder = new File(Environment.getExternalStorageDirectory(), "placeholder");
		placeHolder.mkdirs();
		File compressedFile = new File(placeHolder, "compressed_image.jpg");
		ImageFactory imageFactory = new ImageFactory();
		try {
			// ImageFactory writes its output from curFileName into compressed_image.jpg. curFile
			// switches to that file only when no FileNotFoundException is thrown; otherwise the
			// original stays selected.
			imageFactory.ratioAndGenThumb(curFileName, compressedFile.getAbsolutePath(), 525f, 700f, false);
			curFile = compressedFile;
			curFileName = curFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.wtf("TUPA", "returned ok" + resultCode + "   " + RESULT_OK);
		// requestCode is not examined: a result whose data URI resolves to a path is treated as a
		// gallery pick, and anything else falls back to the camera file img.
		if (resultCode == RESULT_OK) {
			Log.wtf("TUPA", "res ok");
			if (data != null) {
				Log.wtf("TUPA", "data ok" + data.getData());
				String path = IOUtils.getPathByImageUri(data.getData(), this);
				if (path != null) {
					curFile = new File(path);
					curFileName = curFile.getAbsolutePath();
					compressImage();
					// A successful compression switches the candidate to compressed_image.jpg, so
					// validation then sees a .jpg name and sets fileExt to .jpg.
					if (!validateFile(curFile)) {
						curFile = null;
						curFileName = null;
						tv_upload_state.setText("photo <4MB,and only jpg,gif,png");
					} else {
						upLoadFile();
					}
					return;
				}
			}
			// Zero length means the camera left the pre-created file empty.
			long length = img.length();
			if (length == 0) {
				Toast.makeText(this, "Error Occurred, Please Try Again", Toast.LENGTH_LONG).show();
			} else {
				Log.wtf("TUPA", "img ok");
				Uri targetUri = Uri.fromFile(img);
				String targetPath;
				// On API 19 and later the file URI's path is used directly; older versions resolve
				// it through IOUtils.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					targetPath = targetUri.getPath();
				} else {
					targetPath = IOUtils.getPathByImageUri(targetUri, this);
				}
				if (targetPath != null) {
					curFile = new File(targetPath);
					curFileName = curFile.getAbsolutePath();
					compressImage();
					if (!validateFile(curFile)) {
						curFile = null;
						curFileName = null;
						tv_upload_state.setText("photo <4MB,and only jpg,gif,png");
					} else {
						upLoadFile();
					}
				}
				// The camera file is deleted once it has been handled, whatever the validation
				// result.
				img.delete();
			}
		}
	}

	private boolean validateFile(File file) {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// available() serves as the file size; anything above 4808 * 1024 bytes is rejected.
			if (inputStream.available() > 4808 * 1024) {
				return false;
			}
			// Only all-lowercase or all-uppercase extensions match, so photo.Jpg is rejected.
			// fileExt is set here as a side effect for upLoadFile.
			if (curFileName.endsWith(".JPG") || curFileName.endsWith(".jpg")) {
				fileExt = ".jpg";
			} else if (curFileName.endsWith(".GIF") || curFileName.endsWith(".gif")) {
				fileExt = ".gif";
			} else if (curFileName.endsWith(".PNG") || curFileName.endsWith(".png")) {
				fileExt = ".png";
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initService() {
		context = this;
		intent = getIntent();
		// The service, task and sequence come from the starting intent; sequence defaults to 0
		// when absent.
		taskSelectService = (TaskSelectService) intent.getSerializableExtra(Global.TASKSELECTSERVICE);
		hotSpotTask = (HotSpotTask) intent.getSerializableExtra(Global.TASK);
		sequence = intent.getIntExtra(Global.SEQUENCE, 0);
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
		tempUploadMsgDao = new TempUploadMsgDao(context);

		connectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter netwrokIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		context.registerReceiver(connectionChangeReceiver, netwrokIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(connectionChangeReceiver);
	}

	/**
	 * 上传成功，修改相关信息
	 */
	private void uploadSuccess(String result) {
		JSONObject object;
		try {
			object = new JSONObject(result);
			// getString returns the status as text even when it is a JSON number, so both a server
			// reply and the offline {"status":100} match "100".
			if ("100".equals(object.getString("status"))) {
				tv_upload_state.setText("Upload completed.");
				progressBar.setVisibility(View.GONE);
				btn_album.setEnabled(true);
				btn_camera.setEnabled(true);
				TempUploadMsg tempUploadMsg = tempUploadMsgDao.getTempUploadMsg(curUser.getUser_id(), hotSpotTask.getTask_id());
				// The record read here is the one saved by prepareUpload and is now marked as
				// successful, unless the network receiver has removed it meanwhile.
				if (tempUploadMsg != null) {
					tempUploadMsg.setSuccess(true);
					tempUploadMsgDao.update(tempUploadMsg);
				}

				// The task is marked achieved in the saved trail structure; if that structure
				// cannot be read, this step is skipped.
				StructureTrail sTrail = null;
				try {
					sTrail = IOUtils.getCurTrailStruct(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (sTrail != null) {
					sTrail.setTaskAchived(hotSpotTask.getTask_id(), true);
					IOUtils.saveCurTrailStruct(this, sTrail);
				}
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any other status or an unparsable reply ends here: the upload is shown as failed and the
		// record is removed, but unlike uploadFailed the trail structure is left unchanged.
		progressBar.setVisibility(View.GONE);
		tv_upload_state.setText("Uploading failed.");
		btn_album.setEnabled(true);
		btn_camera.setEnabled(true);
		tempUploadMsgDao.delete(curUser.getUser_id(), hotSpotTask.getTask_id());
	}

	/**
	 * 上传失败
	 */
	private void uploadFailed() {
		progressBar.setVisibility(View.GONE);
		tv_upload_state.setText("Uploading failed.");
		btn_album.setEnabled(true);
		btn_camera.setEnabled(true);
		tempUploadMsgDao.delete(curUser.getUser_id(), hotSpotTask.getTask_id());

		StructureTrail sTrail = null;
		try {
			sTrail = IOUtils.getCurTrailStruct(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (sTrail != null) {
			// Clearing the achieved flag undoes any earlier success for this task in the trail
			// structure.
			sTrail.setTaskAchived(hotSpotTask.getTask_id(), false);
			IOUtils.saveCurTrailStruct(this, sTrail);
		}
	}

	/**
	 * 网络状态监控
	 */
	class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Only a loss of connectivity is handled. A pending, unsuccessful upload is then
				// shown as failed and its record removed; a success that the HTTP callback reports
				// later still completes the task.
				if (!NetUtils.isConn(context)) {
					// Exceptions from the DAO or the views are only printed, so handling the
					// broadcast does not propagate them.
					try {
						TempUploadMsg tempUploadMsg = tempUploadMsgDao.getTempUploadMsg(curUser.getUser_id(), hotSpotTask.getTask_id());
						if (tempUploadMsg != null && !tempUploadMsg.isSuccess()) {
							progressBar.setVisibility(View.GONE);
							tv_upload_state.setText("Uploading failed.");
							btn_album.setEnabled(true);
							btn_camera.setEnabled(true);
							tempUploadMsgDao.delete(curUser.getUser_id(), hotSpotTask.getTask_id());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
