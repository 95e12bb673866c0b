/*
 * Plays an audio-type task from a locally cached file and moves on to the next task. When the file
 * is not cached yet, a worker thread saves it and the play button stays disabled, showing a
 * download icon, until a path comes back. The play button drives one MediaPlayer through three
 * states in pause(): playing, paused, or stopped and needing a fresh prepare. PreparedListener
 * then sizes the SeekBar to the duration in milliseconds, and a Timer refreshes the bar every
 * second. The read submission is sent on next only if the play button was tapped at least once,
 * and onStop and onDestroy pause, release and cancel the shared player and timer.
 */
package com.talrovia.tsrmta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListenAudioActivity extends BaseActivity {
	private TextView tv_task_name,tv_description;
	private Button btn_next;
	private ImageView img_back;
	private Context context;
	private Intent intent;
	private HotSpotTask hotSpotTask;
	private String video_url;//服务器获取 视频文件地址
	private Handler h = new Handler();
	private ImageView   img_video_state;//视频下载缓存 视频状态 
	private VideoCache videoCache;
	private TaskSelectService taskSelectService;
	private int sequence;
	/**
	 * Set by any tap on the play button, however much of the audio is heard, and checked by next
	 * to decide whether to submit.
	 */
	private boolean isTaskFinished = false;
	private MediaPlayer mediaPlayer;
	private SeekBar seek_bar_progress;
	private Timer timer;
	/**
	 * True only after a pause of a playing track; it tells pause() to resume with start() instead
	 * of resetting and preparing again.
	 */
	private boolean pause = false;
	private User curUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.needNotification();
		setContentView(R.layout.activity_task_listen_audio);
		initService();
		initView();
		initData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// isPlaying can throw IllegalStateException in some player states, hence the catch;
			// setting pause makes the next tap resume rather than restart.
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				pause = true;
				img_video_state.setImageResource(R.drawable.player_btn_player_play);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void initData() {
		video_url = hotSpotTask.getTask_audio().getAudio_file_url();
		tv_task_name.setText(hotSpotTask.getTask_name().toUpperCase());
		tv_description.setText(hotSpotTask.getTask_audio().getAudio_description());
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isTaskFinished){
					submitAudioTask();
				}
				gotoNext(taskSelectService, sequence);
			}
		});
		img_video_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					isTaskFinished = true;
					pause();
			}
		});
		// Without a URL the listeners are still set, but no cache lookup or download happens.
		if (video_url == null) {
			return;
		}
		String  video_path = videoCache.getVideoPath(video_url);
		if(video_path!=null){
			img_video_state.setEnabled(true);
			img_video_state.setImageResource(R.drawable.player_btn_player_play);
		}else{
			img_video_state.setEnabled(false);
			img_video_state.setImageResource(R.drawable.download_icon_normal);
			new Thread(new Runnable() {
				@Override
				public void run() {
					VideoCache videoCache = new VideoCache(
							TaskListenAudioActivity.this.context);
					// A null path leaves the button disabled with the download icon, so playback
					// cannot be started from this screen.
					final String path = videoCache.saveVideo(video_url);
					
					h.post(new Runnable() {
						@Override
						public void run() {
							if(path!=null){
								img_video_state.setEnabled(true);
								img_video_state.setImageResource(R.drawable.player_btn_player_play);
							}
						}
					});
				}
			}).start();
		}
		
	}
	
	private void submitAudioTask() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String result = 
						HttpSend.submitTaskRead(
								curUser.getUser_id(),
								hotSpotTask.getTask_id(),
								TaskListenAudioActivity.this);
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

	private void initView() {
		tv_task_name = (TextView) findViewById(R.id.task_name);
		img_video_state = (ImageView)findViewById(R.id.video_down);
		tv_description = (TextView)findViewById(R.id.video_description);
		btn_next = (Button)findViewById(R.id.next);
		
		tv_task_name.setTypeface(FontUtils.getTypeface(context));
		tv_description.setTypeface(FontUtils.getTypeface(context));
		
		
		// No task at sequence + 1 means this is the last task, so next is styled differently.
		if(taskSelectService.getTask(sequence+1)==null){
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskListenAudioActivity.this.finish();
			}
		});
		seek_bar_progress = (SeekBar) this.findViewById(R.id.seek_bar_progress);
		seek_bar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Only drags by the user seek the player; progress set by the timer while nobody
			// touches the bar does not. Because the bar's max is the duration in ms, dragging to
			// the middle of a 60000 ms clip seeks to about 30000.
			boolean isTouching =false;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTouching = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTouching = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(isTouching){
					if(mediaPlayer!=null){
						mediaPlayer.seekTo(progress);
					}
				}
			}
		});
	}
	
	/**
	 * Playing pauses and shows the play icon; a paused track resumes; otherwise the player is
	 * reset to idle, pointed at the cached file and prepared, and PreparedListener starts
	 * playback.
	 */
	private void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pause = true;
			img_video_state.setImageResource(R.drawable.player_btn_player_play);
		} else {
			img_video_state.setImageResource(R.drawable.player_btn_player_pause);
			
			if(pause){
				mediaPlayer.start();
				pause=false;
			}else{
				try {
					// reset returns the player to the idle state, which setDataSource needs, also
					// when a finished track is replayed.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(videoCache.getVideoPath(video_url));
					mediaPlayer.setOnPreparedListener(new PreparedListener());
					// Clearing pause on completion sends the next tap down the reset-and-prepare
					// path, and the bar goes back to 0.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							pause  = false;
							img_video_state.setImageResource(R.drawable.player_btn_player_play);
							seek_bar_progress.setProgress(0);
						}
					});
					mediaPlayer.prepare();// 设置播放器为准备播放状态
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initService() {
		context = this;
		intent = getIntent();
		hotSpotTask = (HotSpotTask)intent.getSerializableExtra(Global.TASK);
		taskSelectService = (TaskSelectService) intent.getSerializableExtra(Global.TASKSELECTSERVICE);
		sequence = intent.getIntExtra(Global.SEQUENCE,0);
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
		videoCache = new VideoCache(context);
		
		// Player and timer are created once here; pause(), onStop and onDestroy all use these same
		// instances.
		mediaPlayer= new MediaPlayer();//初始化播放音乐服务
		timer = new Timer();//全局计时器 刷新进度条值 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();//停止播放释放资源
		timer.cancel();//停止计时器 释放资源
	}
	
	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		
		@Override
		public void onPrepared(final MediaPlayer mp) {
			seek_bar_progress.setMax(mp.getDuration());
			// TimerTask runs on the timer's own thread, so the progress update is posted to h; the
			// first update comes after 1000 ms and then every 1000 ms, and the catch covers
			// position reads after the player has been released.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					h.post(new Runnable() {
						public void run() {
							try {
								seek_bar_progress.setProgress(mp.getCurrentPosition());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, 1000, 1000);
			mediaPlayer.start();// 按照初始位置播放
		}
	}
}
