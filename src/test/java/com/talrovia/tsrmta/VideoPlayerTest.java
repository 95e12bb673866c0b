/*
 * Plays a one-minute clip in ActivityVideoPlayer and walks it through play, pause, seeking and
 * scaling modes, then checks that the position is saved on destroy and that playback resumes
 * there. The Robolectric media player is given the clip's duration and a 640x360 size. play()
 * fires the surface callbacks, idles the main looper and fetches the activity's mediaPlayer field.
 * The main looper is advanced by hand, so playback moves only by the milliseconds the test
 * elapses. After completion, IOUtils must report both the stored position and the play model reset
 * to zero.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.global.Global;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J18: the full-screen player started with Global.VIDEO_PATH. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void playsPausesSeeksScalesAndResumesWhereItWasLeft() throws Exception {
		File video = new File(app.getExternalCacheDir(), "video.mp4");
		Files.copy(new File("stubs/server/data/media/video.mp4").toPath(), video.toPath());
		// the device's decoder: a one-minute 640x360 clip, wider than the 320x470 screen
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// The size is set by reflection on the shadow's fields in the create listener, so
			// every player created from here on reports 640x360.
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
		Intent intent = new Intent(app, ActivityVideoPlayer.class).putExtra(Global.VIDEO_PATH, video.getPath());
		ActivityController<ActivityVideoPlayer> screen = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).setup();
		MediaPlayer player = play(screen.get());
		assertTrue(player.isPlaying());
		assertEquals("01:00", ((TextView) screen.get().findViewById(R.id.tv_total)).getText().toString());
		// model 0 fits the clip inside the screen, keeping its aspect
		SurfaceView surface = (SurfaceView) screen.get().findViewById(R.id.surfaceView);
		// Fitting 640x360 into a width of 320 gives a height of 320*360/640 = 180.
		assertEquals(320, surface.getLayoutParams().width);
		assertEquals(180, surface.getLayoutParams().height);

		elapse(3000);
		// After 3000 ms of play, next jumps 5000 ms forward to 8000, and pre jumps 5000 ms back to
		// 3000.
		click(screen.get(), R.id.ibtn_player_control_next);
		assertEquals(8000, player.getCurrentPosition());
		click(screen.get(), R.id.ibtn_player_control_pre);
		assertEquals(3000, player.getCurrentPosition());
		click(screen.get(), R.id.ibtn_player_control_play);
		assertFalse(player.isPlaying());
		// While paused, 2000 ms pass without moving the position from 3000.
		elapse(2000);
		assertEquals(3000, player.getCurrentPosition());
		click(screen.get(), R.id.ibtn_player_control_play);
		assertTrue(player.isPlaying());

		// The model button cycles: the next mode stretches the width to the screen's widthPixels,
		// and the one after uses the clip's own width of 640.
		click(screen.get(), R.id.btn_model);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, surface.getLayoutParams().width);
		click(screen.get(), R.id.btn_model);
		assertEquals(640, surface.getLayoutParams().width);

		elapse(1000);
		// Destroying the screen after 1000 more ms of play stores the position, 3000 + 1000 = 4000
		// within 100 ms, which IOUtils.getPosition reads back.
		screen.pause().stop().destroy();
		int left = IOUtils.getPosition(app);
		assertEquals(4000, left, 100);
		ActivityController<ActivityVideoPlayer> again = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).setup();
		MediaPlayer resumed = play(again.get());
		// A new screen started with the same intent resumes at the stored position, and its height
		// of 360 shows that the last chosen mode, the clip's own size, came back too.
		assertEquals(left, resumed.getCurrentPosition());
		assertEquals(360, again.get().findViewById(R.id.surfaceView).getLayoutParams().height);

		// Completion finishes the activity and resets the stored position and play model to 0.
		shadowOf(resumed).invokeCompletionListener();
		assertTrue(again.get().isFinishing());
		assertEquals(0, IOUtils.getPosition(app));
		assertEquals(0, IOUtils.getPlayModel(app));
		again.pause().stop().destroy();
	}

	/** The window system creates the player's surface; returns the player that then plays. */
	private static MediaPlayer play(ActivityVideoPlayer screen) {
		SurfaceView surface = (SurfaceView) screen.findViewById(R.id.surfaceView);
		// Robolectric creates no real surface, so surfaceCreated is called by hand on each
		// registered callback, and idling the main looper then runs whatever was posted.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ReflectionHelpers.getField(screen, "mediaPlayer");
	}

	private static void click(ActivityVideoPlayer screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void elapse(long ms) {
		// idleFor moves the main looper's clock forward by ms and runs what falls due, which is
		// how playback time passes in this test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
