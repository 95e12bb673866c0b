/*
 * Shows a video task with its name, description and a thumbnail of its video, plus a play control
 * that opens the cached file in an external player. If the video is not cached, a background
 * thread downloads it through VideoCache, and the handler enables play on the main thread.
 * isTaskFinished becomes true when the user plays the video, or when the video becomes available
 * while the screen is visible. For a cached file that check runs half a second after start. Next
 * then starts a read submission before moving on, and isVisibily follows onResume and onStop so a
 * hidden screen does not record a finish.
 */
package com.talrovia.tsrmta;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.cache.VideoCache;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看视频任务界面
 * 
 */
public class TaskWatchVideoActivity extends BaseActivity {

	private ImageView img_back;
	private ImageView img_video;//视频缩略图

	private ImageView img_video_state;
	private Intent intent;
	private HotSpotTask hotSpotTask;//哪一项任务
	private Context context;
	private VideoCache videoCache;//视频缓存
	private Button btn_next;

	private TaskSelectService taskSelectService;//哪个任务服务
	private int sequence;//任务次序
	/**
	 * Created with the activity on the main thread; worker threads post results through it so
	 * views are only touched there.
	 */
	private Handler handler = new Handler();
	/**
	 * Read by the Next button; set by playing the video or by the video becoming available while
	 * the screen is visible.
	 */
	private boolean isTaskFinished = false;//是否任务完成的标记
	private TextView tv_description;//视频的文案
	private TextView tv_task_name;

	private String video_url;//视频的url
	private String videopath;
	
	private User curUser;
	/**
	 * True between onResume and onStop; gates the automatic setting of isTaskFinished.
	 */
	private boolean isVisibily = false;
	

	/**
	 * 查看视频任务界面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_watch_video);
		//发送通知
		needNotification();
		initService();//初始化服务
		initView();//初始化界面
		initData();//初始化界面数据
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisibily = true;
	}
	
	/**
	 * 初始化界面数据
	 */
	private void initData() {
		video_url = hotSpotTask.getTask_video().getVideo_file_url();
		tv_task_name.setText(hotSpotTask.getTask_name());
		tv_description.setText(hotSpotTask.getTask_video().getVideo_description());

		// A missing next task means this is the last one, so the button gets the hotspots
		// background.
		if(taskSelectService.getTask(sequence+1) == null){//如果是最后一个任务,改变按钮背景
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}
		btn_next.setOnClickListener(new View.OnClickListener() {//任务下面的nextbtn

			@Override
			public void onClick(View v) {
				// The submission runs on its own thread and is not waited on; gotoNext runs right
				// away whether or not it was sent.
				if(isTaskFinished){
					submitVideoTask();//提交视频任务
				}
				gotoNext(taskSelectService, sequence);//进入下一个任务
			}
		});
		
		img_video_state.setOnClickListener(new View.OnClickListener() {//播放视频按钮
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				String type = "video/*"; 
				Uri uri = Uri.parse("file:///" + videoCache.getVideoPath(video_url));//调取缓存那个地址的视频 
				intent.setDataAndType(uri, type); 
				startActivity(intent); 
				// Starting playback counts as finishing the task, whatever the user then watches.
				isTaskFinished = true;
			}
		});

		if(video_url != null){//如果视屏不为空意味着可以下载视频以及更新了
			videopath= videoCache.getVideoPath(video_url);//通过url得到本地路径
			// A non-null path means the video is already in the cache.
			if(videopath != null){//视频文件已下载完毕
				img_video_state.setEnabled(true);
				img_video_state.setImageResource(R.drawable.playvideo);
				setVideoImage(videopath);
				// 0.5秒后验证任务是否完成
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isVisibily)
							isTaskFinished = true;
					}
				}, 500);
			}else{//视频文件未下载完毕
				//下载视频文件，当视频下载完成时置img_video_state为可点击状态
				img_video_state.setEnabled(false);
				img_video_state.setImageResource(R.drawable.download_icon_normal);
				new Thread(new Runnable() {//新的线程来下载视频
					@Override
					public void run() {
						// The worker thread builds its own VideoCache rather than sharing the
						// field.
						VideoCache videoCache = new VideoCache(context);
						final String path = videoCache.saveVideo(video_url);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// A failed download gives a null path, which leaves the icon
								// disabled with the download image.
								if(path != null){
									img_video_state.setEnabled(true);
									img_video_state.setImageResource(R.drawable.play);
									setVideoImage(path);
									if(isVisibily)
										isTaskFinished = true;
								}
							}
						});
					}
				}).start();
			}
	    }

	}

	/**
	 * 重置视频图标
	 * @param path
	 */
	private void setVideoImage(final String path) {
		//启动线程，设置视频文件的第一帧为图标
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null bitmap leaves the placeholder image in place.
				final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 
						MediaStore.Images.Thumbnails.MINI_KIND);
				if(bitmap != null)
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							img_video.setImageBitmap(bitmap);//从缓存拿到的
						}
					});
			}
		}).start();
	}

	/**
	 * 更新视频任务完成状态，网络通信部分
	 */
	private void submitVideoTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final  String result = HttpSend.submitTaskRead(
        				curUser.getUser_id(), hotSpotTask.getTask_id(),context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null result is ignored, and the parsed status triggers no action
						// either way.
						if(result != null){
							try {
								JSONObject jsonObject = new JSONObject(result);
								if("100".equals(jsonObject.getString("status"))){//返回码为100,上传成功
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

	/**
	 * 视频界面初始化
	 */
	private void initView() {
		tv_task_name = (TextView)findViewById(R.id.task_name);
		img_video_state = (ImageView) findViewById(R.id.video_down);//视频下载/播放状态图标
		img_video = (ImageView) findViewById(R.id.img_video);
		tv_description = (TextView) findViewById(R.id.video_description);//描述视频的文字

		// context is already set because initService runs before initView.
		tv_description.setTypeface(FontUtils.getTypeface(context));
		tv_task_name.setTypeface(FontUtils.getTypeface(context));
		
		btn_next = (Button) findViewById(R.id.next);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化服务
	 */
	private void initService() {
		context = this;
		this.intent = getIntent();
		hotSpotTask = (HotSpotTask) intent.getSerializableExtra(Global.TASK);
		taskSelectService = (TaskSelectService) intent.getSerializableExtra(Global.TASKSELECTSERVICE);
		sequence = intent.getIntExtra(Global.SEQUENCE, 0);
		// The current user is parsed from stored JSON; its id is sent with the read submission.
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
		videoCache = new VideoCache(context);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared so delayed checks or a download that finishes while hidden do not mark the task
		// finished.
		isVisibily = false;
	}
}
