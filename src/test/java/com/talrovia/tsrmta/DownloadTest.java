/*
 * Covers DownloadService keeping a trail for offline play: a long press on a TrailListActivity row
 * and the confirm dialog start the service, whose results are checked in LocalDBHelper's Trails
 * table, the image and video caches, and notification 989 for progress. Further tests check the
 * starting hotspot statuses per play mode, the failure notice with the server stopped, and that a
 * null restart intent stops both services. The static helpers are also used by OfflinePlayTest.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.DownloadService;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.UploadService;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.dao.VideoCacheDao;
import com.talrovia.tsrmta.db.LocalDBHelper;
import com.talrovia.tsrmta.net.HttpSend;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J13: a trail downloaded from the trail list for offline play. */
public class DownloadTest extends ServerTest {

	@Test
	public void longPressDownloadKeepsTheTrailForOfflinePlay() throws Exception {
		signIn("alice", "alice123");
		// Bound before LocalActivity starts so that its bindService connects to this instance.
		DownloadService service = bindDownloadService(app);
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
		final ListView localList = (ListView) local.findViewById(R.id.local);
		assertEquals(0, localList.getCount());
		shadowOf((android.app.Application) app).clearStartedServices(); // its bindService

		TrailListActivity trails = Robolectric.buildActivity(TrailListActivity.class).setup().get();
		final ListView list = (ListView) trails.findViewById(R.id.list_trails);
		waitFor(() -> list.getCount() == 5);
		// Row 1 is the second trail; the next assert checks that the press did not also fire a row
		// click.
		longPress(list, 1);
		assertNull("the long press also opened the trail", shadowOf(trails).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the dialog's click handling, which starts the service.
		ShadowLooper.idleMainLooper();
		// Robolectric only records started services, so the recorded intent is handed to the bound
		// instance by hand.
		service.onStartCommand(shadowOf(trails).getNextStartedService(), 0, 1);
		Notification progress = shadowOf(notifications()).getNotification(989);
		// "0/1": none of the one queued trail done yet.
		assertEquals("0/1", progress.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());

		// The local list fills only once the download is stored; waitFor polls for that.
		waitFor(() -> localList.getCount() == 1);
		View row = localList.getAdapter().getView(0, null, localList);
		assertEquals("Riverside Heritage Walk", ((TextView) row.findViewById(R.id.title)).getText().toString());
		JSONArray hotspots = new JSONObject(trailData("21")).getJSONObject("hotspots").getJSONArray("hotspots");
		// Trail 21 plays in sequence, so only its first hotspot starts at 301.
		assertEquals("[301, 300, 300]", statuses("21"));
		assertEquals(5, hotspots.getJSONObject(2).getJSONObject("tasks").getJSONArray("tasks").length());
		// Cache entries are keyed by full media URL, built from the tsrmta.server property.
		String base = System.getProperty("tsrmta.server");
		for (String media : new String[] { "video.mp4", "audio.mp3" }) {
			assertTrue(media, new File(new VideoCacheDao(app).getVideoPath(base + "/Media/" + media)).length() > 0);
		}
		assertTrue(new File(new ImgCacheDao(app).getLocalPath(base + "/Media/image.png")).isFile());

		// When done, progress notification 989 is gone and the first remaining notification is the
		// completion notice.
		assertNull(shadowOf(notifications()).getNotification(989));
		Notification done = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Downloads are completed.", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the download's run of the trail has ended on the server
		assertEquals("100", new JSONObject(HttpSend.startTrail("11", "21", null, app)).getString("status"));
	}

	@Test
	public void statusesStartFreshByPlayMode() throws Exception {
		signIn("alice", "alice123");
		// alice has finished the first hotspot of trail 21 online: the server has it 302, the next 301
		HttpSend.startTrail("11", "21", null, app);
		HttpSend.accomplishHotspot("11", "21", "5101", "", "", 3, 3);
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Two intents on one service: progress reads "0/2", and the service stops itself only
		// after both.
		service.onStartCommand(downloadIntent("21"), 0, 1);
		service.onStartCommand(downloadIntent("22"), 0, 2);
		assertEquals("0/2", shadowOf(notifications()).getNotification(989).extras
				.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Although the server has 5101 at 302, the stored statuses start fresh: sequential opens
		// only the first (301), free opens all three.
		assertEquals("sequential: only the first open", "[301, 300, 300]", statuses("21"));
		assertEquals("free: all open", "[301, 301, 301]", statuses("22"));
	}

	@Test
	public void aDownloadWithTheServerAwayEndsInAFailureNotice() throws Exception {
		signIn("alice", "alice123");
		// Built while the server is up, since downloadIntent itself fetches the trail list.
		Intent start = downloadIntent("21");
		server.stop();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		service.onStartCommand(start, 0, 1);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		Notification failed = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Download Failed. Try to download trail again.", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// No trail row is stored after the failure.
		assertNull(trailData("21"));
	}

	@Test
	public void servicesRestartedWithoutAnIntentStop() throws Exception {
		// after a kill the system restarts the sticky services with a null intent
		DownloadService download = Robolectric.buildService(DownloadService.class).create().get();
		// Each service is expected to stop itself when restarted with a null intent.
		download.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(download).isStoppedBySelf());
		UploadService upload = Robolectric.buildService(UploadService.class).create().get();
		upload.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(upload).isStoppedBySelf());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The intent TrailListActivity's Download gives DownloadService, for the signed-in alice. */
	static Intent downloadIntent(String trailId) throws Exception {
		// Fetches the full list with "ALL" and picks the entry whose trail_id matches; an unknown
		// id gives null.
		JSONArray trails = new JSONObject(HttpSend.getTrailList("ALL", null)).getJSONArray("trails");
		for (int i = 0; i < trails.length(); i++) {
			if (trailId.equals(trails.getJSONObject(i).getString("trail_id"))) {
				// Carries the Trail parsed from that entry under "trail" and user id 11 under
				// "userId".
				return new Intent().putExtra("trail", JsonUtils.convertJson2Trail(trails.getString(i))).putExtra("userId", "11");
			}
		}
		return null;
	}

	/** Downloads the trail as DownloadService does for TrailListActivity's Download. */
	static void download(String trailId) throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		service.onStartCommand(downloadIntent(trailId), 0, 1);
		// Returns only once the service has stopped itself, that is after the queued download has
		// ended.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	/** The DownloadService that bindService hands to LocalActivity, as the system would. */
	static DownloadService bindDownloadService(Context app) {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Later bindService calls for DownloadService connect to this binder.
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(null));
		return service;
	}

	static String trailData(String trailId) {
		Cursor c = LocalDBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select Trail_Data from Trails where _id = ?", new String[] { trailId });
		try {
			// Null when the trail is not stored; the cursor is closed either way.
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	static String statuses(String trailId) throws Exception {
		// Expects the trail to be stored; its hotspots sit at hotspots.hotspots in the stored
		// JSON.
		JSONArray hotspots = new JSONObject(trailData(trailId)).getJSONObject("hotspots").getJSONArray("hotspots");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < hotspots.length(); i++) {
			// Formats like List.toString, e.g. "[301, 300, 300]".
			s.append(i == 0 ? "" : ", ").append(hotspots.getJSONObject(i).getInt("hotspot_status"));
		}
		return "[" + s + "]";
	}

	/** A long press on a list row as a finger makes it: down, held past the long-press time, up. */
	static void longPress(AbsListView list, int position) {
		// getChildAt counts from the first visible row, so the position is offset by it; the row
		// must be on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Touches the centre of the row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles the looper 200 ms past the long-press timeout so the pending long-press callback
		// runs before the finger lifts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// The up event keeps the down event's downTime, so both belong to one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
