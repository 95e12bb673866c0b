/*
 * Plays, deletes and clears trails that DownloadTest.download stored, through LocalActivity. The
 * first test points tsrmta.server at a port with nothing listening, then plays trail 24 to its
 * end, building every screen from the intent its predecessor started. The others check that
 * deleting a trail drops its answers from LocalAnswerHelper's Tasks table while clear empties all
 * answers and resets statuses, and that a video chosen offline is copied into Utils.extDir and
 * stored as the answer.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.db.LocalAnswerHelper;
import com.talrovia.tsrmta.db.LocalDBHelper;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** J14: downloaded trails on LocalActivity: played offline, deleted, cleared. */
public class OfflinePlayTest extends ServerTest {

	@Test
	public void aDownloadedTrailPlaysWithoutTheServer() throws Exception {
		signIn("alice", "alice123");
		DownloadTest.download("24"); // School Campus Trail: custom map, sequential, Library (article), Garden (photo)
		// The port is bound and closed at once, so nothing listens there and every request to the
		// server fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("tsrmta.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		// Bound before LocalActivity starts, as in DownloadTest.
		DownloadTest.bindDownloadService(app);
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
		shadowOf((ListView) local.findViewById(R.id.local)).performItemClick(0);
		TrailInfoActivity info = next(local);
		info.findViewById(R.id.trail_start).performClick();

		HotspotListActivity hotspots = next(info);
		// A sequential trail: the first hotspot Incomplete, the second Locked.
		assertEquals("Incomplete, Locked", labels(hotspots));
		shadowOf((ListView) hotspots.findViewById(R.id.list_hotspot)).performItemClick(0);
		MapCustomerActivity map = next(hotspots);
		// Go on the custom map opens the Library's article task.
		map.findViewById(R.id.btn_go).performClick();
		TaskArticleActivity article = next(map);
		article.findViewById(R.id.btn_next).performClick();
		hotspots = next(article);
		assertEquals("Complete, Incomplete", labels(hotspots));
		// Stored locally: 302 for the finished Library, 301 for the now open Garden.
		assertEquals("[302, 301]", DownloadTest.statuses("24"));

		shadowOf((ListView) hotspots.findViewById(R.id.list_hotspot)).performItemClick(1);
		map = next(hotspots);
		map.findViewById(R.id.btn_go).performClick();
		TaskUploadPhotoActivity photo = next(map);
		// Reports 100000 free blocks on external storage before the camera button is pressed.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Robolectric.buildContentProvider(UploadTaskTest.MediaStandIn.class).create(MediaStore.AUTHORITY);
		photo.findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivity();
		// Writes a 640x480 JPEG at the EXTRA_OUTPUT path, as a camera would, then returns
		// RESULT_OK with no data.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("Upload completed.", ((TextView) photo.findViewById(R.id.upload_state)).getText().toString());
		// Offline the photo is copied to Utils.extDir, named after task 8402, and that path
		// becomes the answer.
		File copy = new File(Utils.extDir, "8402.jpg");
		assertTrue(copy.length() > 0);
		assertEquals(copy.getAbsolutePath(), answer("8402"));

		photo.findViewById(R.id.btn_next).performClick();
		hotspots = next(photo);
		assertEquals("Complete, Complete", labels(hotspots));
		// After the last hotspot the latest popup offers End trail, which returns to LocalActivity
		// with the trail still listed.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_end_trail).performClick();
		LocalActivity back = next(hotspots);
		assertEquals("[302, 302]", DownloadTest.statuses("24"));
		assertEquals(1, ((ListView) back.findViewById(R.id.local)).getCount());
	}

	@Test
	public void deleteDropsATrailWithItsAnswersAndClearResetsTheRest() throws Exception {
		signIn("alice", "alice123");
		DownloadTest.download("22");
		DownloadTest.download("24");
		LocalAnswerHelper answers = new LocalAnswerHelper(app);
		// Answers are seeded for task 8202 of trail 22 and 8402 of trail 24; trail 24's hotspots
		// are set to 302 so clear can be seen resetting them.
		answers.insertTask("8202", "[\"9201\"]");
		answers.insertTask("8402", "/sdcard/8402.jpg");
		JSONObject played = new JSONObject(DownloadTest.trailData("24"));
		JSONArray spots = played.getJSONObject("hotspots").getJSONArray("hotspots");
		spots.getJSONObject(0).put("hotspot_status", 302);
		spots.getJSONObject(1).put("hotspot_status", 302);
		LocalDBHelper.getInstance(app).insertTrail("24", played.toString());

		DownloadTest.bindDownloadService(app);
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
		final ListView list = (ListView) local.findViewById(R.id.local);
		// The row order is not fixed here, so trail 22's row is found by the cursor's first
		// column.
		int row = "22".equals(((Cursor) list.getItemAtPosition(0)).getString(0)) ? 0 : 1;
		DownloadTest.longPress(list, row);
		assertNull("the long press also opened the trail", shadowOf(local).getNextStartedActivity());
		// Picks item 1 of the long-press menu, then confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 1);
		assertNull(DownloadTest.trailData("22"));
		assertNull(answer("8202"));
		// Only trail 22's answer went; trail 24's stays.
		assertEquals("/sdcard/8402.jpg", answer("8402"));

		// Clear empties every answer and puts trail 24 back to its sequential start [301, 300].
		local.findViewById(R.id.clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(answer("8402"));
		assertEquals("[301, 300]", DownloadTest.statuses("24"));
	}

	@Test
	public void anOfflineVideoAnswerIsCopiedToTheAnswersFolder() throws Exception {
		signIn("alice", "alice123");
		DownloadTest.download("21");
		Robolectric.buildContentProvider(UploadTaskTest.MediaStandIn.class).create(MediaStore.AUTHORITY);
		// River Gallery's video task, opened offline the way the hotspot list opens it
		String data = DownloadTest.trailData("21");
		// The trail data travels under FLAG_AS_OFFINE, and the task list below is read with these
		// offline extras.
		Intent offline = new Intent().putExtra(BaseActivity.FLAG_AS_OFFINE, data);
		IOUtils.saveCurTrail(app, JsonUtils.convertTrail2Json(JsonUtils.convertJson2Trail(data)));
		HttpSend.getTrailStructure("21", Robolectric.buildActivity(Activity.class, offline).get());
		JSONArray tasks = new JSONObject(HttpSend.getTaskList("11", "5103", offline.getExtras())).getJSONArray("tasks");
		List<HotSpotTask> list = new ArrayList<HotSpotTask>();
		for (int i = 0; i < tasks.length(); i++) {
			list.add(JsonUtils.convertJson2HotSpotTask(tasks.getString(i)));
		}
		// Index 3 is the video task 8112; SEQUENCE 3 matches its place in the TaskSelectService
		// list.
		TaskUploadVideoActivity video = Robolectric.buildActivity(TaskUploadVideoActivity.class, new Intent(offline)
				.putExtra(Global.TASK, list.get(3)).putExtra(Global.SEQUENCE, 3)
				.putExtra(Global.TASKSELECTSERVICE, new TaskSelectService(list, "5103"))).setup().get();
		File clip = new File(app.getCacheDir(), "clip.mp4");
		Files.copy(new File("stubs/server/data/media/video.mp4").toPath(), clip.toPath());
		video.findViewById(R.id.btn_album).performClick();
		Intent album = shadowOf(video).getNextStartedActivityForResult().intent;
		shadowOf(video).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media" + clip.getPath())));
		assertEquals("Upload completed.", ((TextView) video.findViewById(R.id.upload_state)).getText().toString());
		File copy = new File(Utils.extDir, "8112.mp4");
		// The answer is a byte-identical copy named 8112.mp4.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(copy.getAbsolutePath(), answer("8112"));
	}

	/** Starts the screen that this one started last, once it has started it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(final Activity from) throws Exception {
		// Waits for a start, consumes it and builds that class with its intent; the cast is
		// unchecked, so the caller's type must match.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** The status labels of the hotspot list, once it has loaded. */
	private static String labels(HotspotListActivity hotspots) throws Exception {
		final ListView list = (ListView) hotspots.findViewById(R.id.list_hotspot);
		waitFor(() -> list.getCount() > 0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// getView with no convertView inflates a fresh row per position, so every label is
			// read even off screen.
			TextView label = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_hotspot_status);
			s.append(i == 0 ? "" : ", ").append(label.getText());
		}
		return s.toString();
	}

	private String answer(String taskId) {
		Cursor c = new LocalAnswerHelper(app).getReadableDatabase()
				.rawQuery("select task_Data from Tasks where _id = ?", new String[] { taskId });
		try {
			// Null when no answer is stored; the cursor is closed either way.
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
