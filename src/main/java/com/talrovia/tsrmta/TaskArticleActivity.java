/*
 * Shows an article-type task and moves the user to the next task in a sequence. The task, the
 * task-select service and the sequence index come from the launching Intent in initService, and
 * initView and initData then use them to fill the title, text and image. The image is taken from
 * the local cache when present; otherwise ImgDown fetches it on a worker thread and posts it back
 * through the main-thread Handler h. Pressing next starts a background read submission and calls
 * gotoNext straight away, without waiting for the server reply.
 */
package com.talrovia.tsrmta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskArticleActivity extends BaseActivity {
	private ImageView img;
	private TextView tv_article_content,tv_task_name;
	private Button btn_next;
	private ImageView img_back;
	private HotSpotTask hotSpotTask;
	private Context context;
	private Intent intent;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here from
	 * worker threads run on the UI thread, where views may be touched.
	 */
	private Handler h = new Handler();
	private TaskSelectService taskSelectService;
	private int sequence;
	private User curUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_article);
		super.needNotification();
		// Must run first, because initView and initData read context, hotSpotTask,
		// taskSelectService and sequence, which are all set only here.
		initService();
		initView();
		initData();
	}
	
	@SuppressLint("DefaultLocale")
	private void initData() {
		// Runs after initView, so the task name set there is replaced with its upper-cased form in
		// the default locale.
		setImage(img);
		tv_article_content.setText(hotSpotTask.getTask_article().getArticle_description());
		tv_task_name.setText(hotSpotTask.getTask_name().toUpperCase(Locale.getDefault()));
	}
	
	private void initView() {
		img = (ImageView) findViewById(R.id.task_img);
		tv_article_content = (TextView) findViewById(R.id.article_content);
		tv_task_name = (TextView) findViewById(R.id.task_name);
		
		tv_article_content.setTypeface(FontUtils.getTypeface(context));
		tv_task_name.setTypeface(FontUtils.getTypeface(context));
		tv_task_name.setText(hotSpotTask.getTask_name());
		tv_article_content.setText(hotSpotTask.getTask_article().getArticle_description());
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskArticleActivity.this.finish();
			}
		});
		
		btn_next = (Button) findViewById(R.id.btn_next);
		// A null task at the next index means this is the last task, so the button gets a
		// different background; for example, with sequence 2 and no task 3 the hotspots style is
		// used.
		if(taskSelectService.getTask(sequence+1)==null){
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only starts a worker thread, so gotoNext runs at once and the submission
				// finishes in the background.
				submitArticleTask();
				gotoNext(taskSelectService,  sequence);
			}
		});
		
	}
	
	private void submitArticleTask(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the reply is parsed only after h moves it back to the
				// UI thread, and a reply that is not valid JSON is just printed.
				final String result =
						HttpSend.submitTaskRead(
								curUser.getUser_id(),
								hotSpotTask.getTask_id(),
								TaskArticleActivity.this);
				h.post(new Runnable() {
					@Override
					public void run() {
						if(result!=null){
							try {
								JSONObject json = new JSONObject(result);
								if("100".equals(json.getString("status")))
									{
										
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					});
			}
		}).start();
	}
	
	private void setImage(ImageView img){
		ImgCacheDao imgCacheDao = new ImgCacheDao(context);
		
		// A disabled ImageView does not fire its click listener, so the detail view can be opened
		// only after a bitmap has been shown and the view re-enabled.
		img.setEnabled(false);
		// The URL text "null" is the marker for an article without an image; the image and its tip
		// are then hidden and no click listener is set.
		if ("null".equals(hotSpotTask.getTask_article().getArticle_image_file_url())) {
			img.setVisibility(View.GONE);
			findViewById(R.id.img_tips).setVisibility(View.GONE);
		}else{
			Bitmap bmp = imgCacheDao.getLocalBitmap(hotSpotTask.getTask_article().getArticle_image_file_url());
			if(bmp != null){
				img.setImageBitmap(bmp);
				img.setEnabled(true);
			}else{
				// On a cache miss the image stays disabled until ImgDown posts a non-null bitmap.
				new Thread(new ImgDown(img)).start();
			}
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ActivityImageDetailView.class);
					intent.putExtra("url",hotSpotTask.getTask_article().getArticle_image_file_url());
					startActivity(intent);
				}
			});
		}
	}
	
	private void initService() {
		context = this;
		intent = getIntent();
		hotSpotTask = (HotSpotTask)intent.getSerializableExtra(Global.TASK);
		taskSelectService = (TaskSelectService) intent.getSerializableExtra(Global.TASKSELECTSERVICE);
		// A missing sequence extra defaults to 0.
		sequence = intent.getIntExtra(Global.SEQUENCE,0);
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
	}
	
	/**
	 * Fetches the article image through ImageCache on its worker thread and applies it on the UI
	 * thread; a null bitmap leaves the view empty and disabled.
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
					hotSpotTask.getTask_article().getArticle_image_file_url());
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
