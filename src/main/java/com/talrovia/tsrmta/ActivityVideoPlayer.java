/*
 * Plays the video file whose path comes in the launching intent, resuming from a saved position in
 * a saved display mode. Setup reads services and saved values first, then wires the views;
 * playback starts only when the surface is created. The prepared listener then sizes the surface,
 * starts a one-second timer that copies the current position into the seek bar and time label, and
 * seeks to the resume point. A mode button cycles three surface sizes and saves the choice, while
 * back, done and completion save mode 0. On destroy a playing position is saved for the next
 * launch and the player is released.
 */
package com.talrovia.tsrmta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.global.Global;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityVideoPlayer extends Activity {
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private String video_path;
	/**
	 * Resume point in milliseconds, loaded from storage and cleared after the first surface
	 * creation uses it.
	 */
	private int position = 0;
	private Intent intent;
	private TextView tv_total, tv_progress;
	private SeekBar seek_bar_progress;
	private ImageButton btn_done, btn_forward, btn_backward, btn_play_pause;
	private Button btn_model;
	private int video_width, video_height;
	/**
	 * True only after pause() has paused the player, which lets the same button resume it.
	 */
	private boolean pause;
	private AudioManager am;
	private Context context;
	private SeekBar sb_player_voice;
	private LinearLayout group, group_top;
	/**
	 * Display mode, 0 to 2, as handled by switchModel.
	 */
	private int show_model = 0;
	private Timer timer = new Timer();
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler h = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_palyer);
		// initService must run first, because initView reads am and context for the volume range
		// and the typeface.
		initService();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IOUtils.setPlayModel(context, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		btn_done = (ImageButton) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IOUtils.setPlayModel(context, 0);
				finish();
			}
		});
		sb_player_voice = (SeekBar) findViewById(R.id.sb_player_voice);
		// The bar's range matches the music stream's own volume steps, so a progress value is used
		// directly as a volume index.
		sb_player_voice.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sb_player_voice.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
		sb_player_voice.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The listener is attached after the initial setProgress, so opening the screen
				// does not itself change the volume.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
			}
		});
		btn_model = (Button) findViewById(R.id.btn_model);
		btn_model.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles 0, 1, 2, then back to 0; for example 2 becomes 3 % 3 = 0.
				show_model = ++show_model % 3;
				switchModel(show_model);
				IOUtils.setPlayModel(context, show_model);
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		seek_bar_progress = (SeekBar) findViewById(R.id.seek_bar_progress);
		seek_bar_progress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// The timer calls setProgress every second, which also fires onProgressChanged, so
			// seeking happens only while the user drags the bar.
			boolean isTouching = false;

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
				if (isTouching && mediaPlayer != null) {
					// Progress is in milliseconds because onPrepared sets the bar's maximum to the
					// duration.
					mediaPlayer.seekTo(progress);
				}
			}
		});

		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_progress.setTypeface(FontUtils.getTypeface(context));
		tv_total.setTypeface(FontUtils.getTypeface(context));

		group = (LinearLayout) findViewById(R.id.group);
		group_top = (LinearLayout) findViewById(R.id.group_top);
		surfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bottom group's visibility decides the toggle, and both bars always follow it
				// together.
				if (group.getVisibility() == View.VISIBLE) {
					group.setVisibility(View.GONE);
					group_top.setVisibility(View.GONE);
				} else {
					group.setVisibility(View.VISIBLE);
					group_top.setVisibility(View.VISIBLE);
				}
			}
		});

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		// 快退，暂停/播放，快进
		btn_backward = (ImageButton) findViewById(R.id.ibtn_player_control_pre);
		btn_play_pause = (ImageButton) findViewById(R.id.ibtn_player_control_play);
		btn_forward = (ImageButton) findViewById(R.id.ibtn_player_control_next);
		// Starts with the pause icon because playback begins by itself once the surface exists.
		btn_play_pause.setImageResource(R.drawable.player_btn_player_pause);

		btn_backward.setOnClickListener(btnOnClickListener);
		btn_play_pause.setOnClickListener(btnOnClickListener);
		btn_forward.setOnClickListener(btnOnClickListener);

	}

	class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_player_control_pre:
				// Jumps 5000 ms back from the current position; the forward button adds the same
				// step.
				mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 5000);
				break;
			case R.id.ibtn_player_control_play:
				pause();
				break;
			case R.id.ibtn_player_control_next:
				mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 5000);
				break;
			}
		}
	}

	/**
	 * Mode 0 scales by a whole number, mode 1 stretches to the full screen regardless of aspect,
	 * and mode 2 uses the video's own pixel size. Modes 0 and 2 do nothing until onPrepared has
	 * stored the video dimensions, but mode 1 works at any time.
	 */
	private void switchModel(int show_model) {
		switch (show_model) {
		case 0:
			if (video_height == 0 || video_width == 0) {
				break;
			}
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			// Integer division gives a whole-number scale, so the video is only ever enlarged by
			// 1x, 2x, 3x and so on; e.g. a 1080x1920 screen with a 480x270 video gives scalex 2,
			// scaley 7, scale 2, a 960x540 surface. A video larger than the screen in either axis
			// gives scale 0, so it is shrunk to fit the screen instead, keeping its aspect.
			int scalex = width / video_width;
			int scaley = height / video_height;
			int scale = scalex < scaley ? scalex : scaley;
			float fit = scale > 0 ? scale : Math.min((float) width / video_width, (float) height / video_height);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (this.video_width * fit), (int) (this.video_height * fit), Gravity.CENTER);
			surfaceView.setLayoutParams(layoutParams);
			surfaceView.invalidate();
			break;
		case 1:
			int widthFill = getResources().getDisplayMetrics().widthPixels;
			int heightFill = getResources().getDisplayMetrics().heightPixels;
			FrameLayout.LayoutParams layoutParamsFill = new FrameLayout.LayoutParams(widthFill, heightFill, Gravity.CENTER);
			surfaceView.setLayoutParams(layoutParamsFill);
			surfaceView.invalidate();
			break;
		case 2:
			if (video_height == 0 || video_width == 0) {
				break;
			}
			FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(video_width, video_height, Gravity.CENTER);
			surfaceView.setLayoutParams(layoutParams1);
			surfaceView.invalidate();
			break;
		}
	}

	private void initService() {
		context = this;
		am = (AudioManager) context.getSystemService(AUDIO_SERVICE);
		intent = getIntent();
		// When this extra is absent, surfaceCreated never starts playback.
		video_path = intent.getStringExtra(Global.VIDEO_PATH);
		mediaPlayer = new MediaPlayer();
		// Both values are written elsewhere in this class, by onDestroy, completion and the mode
		// button.
		position = IOUtils.getPosition(context);
		show_model = IOUtils.getPlayModel(context);
	}

	@Override
	protected void onDestroy() {

		// Stops the progress timer first, since its tasks query the player that is released below.
		timer.cancel();
		// The position is saved only while playing, so a paused video keeps whatever value was
		// stored before.
		if (mediaPlayer.isPlaying()) {
			position = mediaPlayer.getCurrentPosition();
			IOUtils.setPosition(context, position);
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		if (show_model == 0) {
			if (video_height == 0 || video_width == 0) {
				return;
			}
			int scalex = width / video_width;
			int scaley = height / video_height;
			int scale = scalex < scaley ? scalex : scaley;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.video_width * scale, this.video_height * scale, Gravity.CENTER);
			surfaceView.setLayoutParams(layoutParams);
			surfaceView.invalidate();
		} else if (show_model == 1) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
			surfaceView.setLayoutParams(layoutParams);
			surfaceView.invalidate();
		} else {
			if (video_height == 0 || video_width == 0) {
				return;
			}
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.video_width, this.video_height, Gravity.CENTER);
			surfaceView.setLayoutParams(layoutParams);
			surfaceView.invalidate();
		}
	}

	/**
	 * Resumes only when this method paused the player; a player that is neither playing nor paused
	 * here is left alone.
	 */
	private void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pause = true;
			btn_play_pause.setImageResource(R.drawable.player_btn_player_play);
		} else if (pause) {
			mediaPlayer.start();
			pause = false;
			btn_play_pause.setImageResource(R.drawable.player_btn_player_pause);
		}
	}

	/**
	 * reset returns the player to its idle state so a data source can be set again on a reused
	 * player. Any exception from the path or prepare is printed and playback does not begin.
	 */
	private void start(int pos) {
		try {
			btn_play_pause.setImageResource(R.drawable.player_btn_player_pause);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(video_path);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.setOnPreparedListener(new PreparedListener(pos));
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Clears the saved position and mode, so the next video starts from the
					// beginning in mode 0.
					IOUtils.setPosition(context, 0);
					IOUtils.setPlayModel(context, 0);
					finish();
				}
			});
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries the resume position from start into the prepared callback.
	 */
	private final class PreparedListener implements OnPreparedListener {
		private int pos;

		public PreparedListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onPrepared(final MediaPlayer mp) {
			video_height = mp.getVideoHeight();
			video_width = mp.getVideoWidth();
			switchModel(show_model);
			seek_bar_progress.setMax(mp.getDuration());
			tv_total.setText(toTime(mp.getDuration()));
			// Fires after 1000 ms and then every 1000 ms. The timer thread cannot touch views, so
			// each tick posts its work to h, and errors from a player in an unusable state are
			// caught and printed.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					h.post(new Runnable() {
						@Override
						public void run() {
							try {
								seek_bar_progress.setProgress(mp.getCurrentPosition());
								tv_progress.setText(toTime(mp.getCurrentPosition()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, 1000, 1000);
			// The player starts first and then seeks; a position of 0 skips the seek.
			mediaPlayer.start();
			if (pos > 0) {
				mediaPlayer.seekTo(pos);
			}
		}
	}

	private final class SurfaceCallback implements Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		/**
		 * Playback waits for this callback because setDisplay needs a live surface. Zeroing
		 * position makes a later surface recreation restart from 0 instead of the old resume
		 * point.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			if (video_path != null) {
				start(position);
				position = 0;
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	@SuppressLint("DefaultLocale")
	public String toTime(int time) {
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		int hour = minute / 60;
		minute %= 60;
		return hour > 0 ? String.format("%d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
	}

}
