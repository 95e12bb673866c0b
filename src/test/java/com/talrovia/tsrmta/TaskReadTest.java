/*
 * Checks the read-type task screens that TaskScreenTest.openTask opens. These are the article of
 * hotspot 5101 with its image, the audio and video tasks whose media is downloaded into the
 * VideoCacheDao cache, and the web page task of hotspot 5103. Each screen's Next records a read on
 * the server, seen through reads() as user/task pairs such as 11/8101; the web page's Next also
 * ends the hotspot. Image loading and media caching finish in the background, so the tests wait
 * for a view to become enabled before checking it.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.dao.VideoCacheDao;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The read tasks (article, web page, audio, video) and the task image full screen. */
public class TaskReadTest extends TaskScreenTest {

	@Test
	public void articleShowsTextAndImageRecordsTheReadAndLeadsOn() throws Exception {
		// Index 0 of hotspot 5101's task list is the article.
		Activity a = openTask("5101", 0);
		assertEquals(TaskArticleActivity.class, a.getClass());
		assertEquals("THE CUSTOMS HOUSE", ((TextView) a.findViewById(R.id.task_name)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.article_content)).getText().toString().startsWith("Built for"));
		ImageView img = (ImageView) a.findViewById(R.id.task_img);
		// The test waits for the image view to become enabled before checking that a bitmap
		// drawable is set.
		waitFor(() -> img.isEnabled());
		assertTrue(img.getDrawable() instanceof BitmapDrawable);
		a.findViewById(R.id.btn_next).performClick();
		// Next records task 8101 as read by user 11 and starts the following task of the list,
		// which is the audio screen.
		waitFor(() -> reads().contains("11/8101"));
		assertTrue(reads().contains("11/8101"));
		assertEquals(TaskListenAudioActivity.class, next(a).getClass());
	}

	@Test
	public void backgroundBitmapIsFreedWhenTheScreenStops() throws Exception {
		Activity a = openTask("5101", 0);
		// A second instance is built from the same intent through a controller, so that its
		// lifecycle can be driven to stop.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(a.getClass(), a.getIntent()).setup();
		Bitmap background = ((BitmapDrawable) c.get().findViewById(R.id.root).getBackground()).getBitmap();
		// After pause and stop, the bitmap behind the root view's background is expected to be
		// recycled.
		c.pause().stop();
		assertTrue(background.isRecycled());
	}

	@Test
	public void taskImageOpensFullScreen() throws Exception {
		Activity a = openTask("5101", 0);
		ImageView img = (ImageView) a.findViewById(R.id.task_img);
		waitFor(() -> img.isEnabled());
		// Tapping the loaded image starts ActivityImageDetailView, which loads the image into its
		// own view.
		img.performClick();
		Activity detail = next(a);
		assertEquals(ActivityImageDetailView.class, detail.getClass());
		ImageView full = (ImageView) detail.findViewById(R.id.img_detail);
		waitFor(() -> full.getDrawable() != null);
		assertTrue(full.getDrawable() instanceof BitmapDrawable);
	}

	/** The web page is the hotspot's last task: its Next ends the hotspot on the server and returns to the list. */
	@Test
	public void webPageOpensItsUrlRecordsTheReadAndEndsTheHotspot() throws Exception {
		// Index 4 of hotspot 5103's task list is the web page.
		Activity a = openTask("5103", 4);
		a.findViewById(R.id.btn_open_page).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The page opens through an ACTION_VIEW intent whose URL is the server address plus
		// /Media/page.html.
		assertEquals(Global.getServer() + "/Media/page.html", view.getDataString());
		a.findViewById(R.id.next).performClick();
		// Both the read and the started list screen come from the asynchronous Next, so the wait
		// covers both.
		waitFor(() -> reads().contains("11/8113") && shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(reads().contains("11/8113"));
		assertEquals(HotspotListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The hotspot list read back from the server has 5103 as its third entry, with status 302.
		JSONObject river = new JSONObject(HttpSend.getHotSpotList("11", "21", null, app)).getJSONArray("hotspots").getJSONObject(2);
		assertEquals("5103/302", river.getString("hotspot_id") + "/" + river.getInt("hotspot_status"));
	}

	@Test
	public void audioIsCachedAndPlaysAndPauses() throws Exception {
		// Robolectric's media player needs info for each source; a length of 2000 ms with no
		// preparation delay lets playback start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Activity a = openTask("5101", 1);
		ImageView state = (ImageView) a.findViewById(R.id.video_down);
		waitFor(() -> state.isEnabled());
		// The cache maps the media URL to a local file, which must hold the same bytes as the
		// server's file.
		String path = new VideoCacheDao(app).getVideoPath(Global.getServer() + "/Media/audio.mp3");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/audio.mp3").toPath()),
				Files.readAllBytes(new File(path).toPath()));
		// The private mediaPlayer field is read by reflection so that its playing state can be
		// checked.
		MediaPlayer player = ReflectionHelpers.getField(a, "mediaPlayer");
		state.performClick();
		// Idling the main looper lets the player start before isPlaying is checked; the pause is
		// checked without idling.
		ShadowLooper.idleMainLooper();
		assertTrue(player.isPlaying());
		state.performClick();
		assertFalse(player.isPlaying());
		a.findViewById(R.id.next).performClick();
		waitFor(() -> reads().contains("11/8102"));
		assertTrue(reads().contains("11/8102"));
	}

	@Test
	public void videoIsCachedAndOpenedWithAViewIntent() throws Exception {
		Activity a = openTask("5101", 2);
		ImageView state = (ImageView) a.findViewById(R.id.video_down);
		waitFor(() -> state.isEnabled());
		String path = new VideoCacheDao(app).getVideoPath(Global.getServer() + "/Media/video.mp4");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/video.mp4").toPath()),
				Files.readAllBytes(new File(path).toPath()));
		state.performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals(new File(path), new File(view.getData().getPath()));
		a.findViewById(R.id.next).performClick();
		waitFor(() -> reads().contains("11/8103"));
		assertTrue(reads().contains("11/8103"));
	}
}
