/*
 * Shows an essay quiz question, with an optional image, and sends the typed answer before moving
 * on to the next task. The task, task-select service and sequence index are read from the
 * launching Intent in initService and must be set before initView and initData use them. The image
 * comes from the local cache or is fetched by ImgDown on a worker thread. On next, the answer is
 * wrapped as a one-element JSON array string, and submitEs records in the locally stored trail
 * whether the task was achieved. It then posts the answer and the launch extras to the server in
 * the background, and gotoNext runs without waiting for the reply.
 */
package com.talrovia.tsrmta;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.StructureTrail;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskQuizEssayActivity extends BaseActivity {
	private EditText et_answer;
	private ImageView img;
	private TextView tv_description,tv_task_name;
	private Button btn_next;
	private Context context;
	private Intent intent;
	private HotSpotTask hotSpotTask;
	private ImageView img_back;
	
	private Handler h = new Handler();
	/**
	 * Filled by the next-button handler just before submitEs, whose worker thread reads it
	 * afterwards.
	 */
	private StringBuilder myAnswer;
	
	private TaskSelectService taskSelectService;
	private int sequence;
	private User curUser;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.needNotification();
		setContentView(R.layout.activity_task_quiz_essay);
		initService();
		initView();
		initData();
	}

	private void initData() {
		tv_description.setText(
				hotSpotTask.getTaskQuiz().getQuiz_question());
		tv_task_name.setText(hotSpotTask.getTask_name().toUpperCase());
		setImage(img);
	}
	
	private void setImage(ImageView img){
		img.setEnabled(false);
		// The literal text "null" as the quiz image URL means there is no image, so the image and
		// its tip are hidden and no click listener is added.
		if ("null".equals(hotSpotTask.getTaskQuiz().getQuiz_image_file_url())) {
			img.setVisibility(View.GONE);
			findViewById(R.id.img_tips).setVisibility(View.GONE);
		}else{
			ImgCacheDao imgCacheDao = new ImgCacheDao(context);
			Bitmap bmp = imgCacheDao.getLocalBitmap(hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
			if(bmp != null){
				img.setImageBitmap(bmp);
				img.setEnabled(true);
			}else{
				// The view stays disabled, and so ignores taps, until ImgDown posts a non-null
				// bitmap.
				new Thread(new ImgDown(img)).start();
			}
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityImageDetailView.class);
					intent.putExtra("url",hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
					startActivity(intent);
				}
			});
		}
	}

	private void initView() {
		tv_description = (TextView) findViewById(R.id.tv_question);
		tv_task_name = (TextView) findViewById(R.id.task_name);
		img  = (ImageView)findViewById(R.id.task_img);
		img_back = (ImageView) findViewById(R.id.img_back);
		
		tv_description.setTypeface(FontUtils.getTypeface(context));
		tv_task_name.setTypeface(FontUtils.getTypeface(context));
		
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskQuizEssayActivity.this.finish();
			}
		});
		
		et_answer = (EditText) findViewById(R.id.et_answer);
		btn_next = (Button) findViewById(R.id.task_next);
		
		// A null task at sequence + 1 marks the last task and switches the button's background.
		if(taskSelectService.getTask(sequence+1)==null){
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交用户答案 //需要时候自己加json首尾符号
				myAnswer = new StringBuilder("[");
				// JSONObject.quote escapes the text and adds quotes, so typing He said "hi" gives
				// ["He said \"hi\""], and an empty box gives [""].
				myAnswer.append(JSONObject.quote(et_answer.getText().toString()));
				myAnswer.append("]");
				submitEs();
				gotoNext(taskSelectService, sequence);
			}
		});
	}
	//提交用戶答案
	private void submitEs(){
		StructureTrail sTrail= null;
		try {
			// If reading the trail throws, sTrail stays null and nothing is recorded locally.
			sTrail = IOUtils.getCurTrailStruct(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing trail only skips the local record; the server submission below still runs.
		if(sTrail!=null){
			// Any non-empty text, even only spaces, marks the task achieved; an empty box stores
			// false for this task id.
			if(et_answer.getText().toString().length()>0){
				sTrail.setTaskAchived(hotSpotTask.getTask_id(), true);
			}else{
				sTrail.setTaskAchived(hotSpotTask.getTask_id(), false);
			}
			IOUtils.saveCurTrailStruct(this, sTrail);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String submitResult = 
						HttpSend.submitTaskQuiz(
								curUser.getUser_id(),
								hotSpotTask.getTask_id(),
								myAnswer.toString(),
								getIntent().getExtras(),
								TaskQuizEssayActivity.this);
				// The reply is parsed on the UI thread; a null reply is skipped and invalid JSON
				// is only printed.
				h.post(new Runnable() {
					@Override
					public void run() {
						try {
							if(submitResult != null){
								JSONObject json = new JSONObject(submitResult);
								if("100".equals(json.getString("status")))
									{
										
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

	private void initService() {
		context = this;
		intent = getIntent();
		hotSpotTask = (HotSpotTask)intent.getSerializableExtra(Global.TASK);
		taskSelectService = (TaskSelectService)intent.getSerializableExtra(Global.TASKSELECTSERVICE);
		sequence = intent.getIntExtra(Global.SEQUENCE,0);
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
	}
	
	/**
	 * Fetches the quiz image through ImageCache off the UI thread and, when the bitmap is not
	 * null, shows it and enables the view so taps open the detail view.
	 */
	class ImgDown implements Runnable{
		private ImageView img;
		public ImgDown(ImageView img) {
			this.img = img;
		}
		@Override
		public void run() {
			ImageCache imgCache = new ImageCache(
					context,
					hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
			final Bitmap bmp =imgCache.getBitmap();
			h.post(new Runnable() {
				@Override
				public void run() {
					if(bmp!=null){
						img.setImageBitmap(bmp);
						img.setEnabled(true);
					}
				}
			});
		}
	}
}
