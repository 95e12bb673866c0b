/*
 * Drives trail play end to end against the local server that ServerTest starts: a signed-in user
 * starts a trail, taps hotspots, finishes tasks, ends the trail and follows the score and
 * leaderboard screens. Each step builds the next screen from the Intent the previous one started,
 * read through its Robolectric shadow, and uses waitFor so background network work can post its
 * results on the main looper. Server-side state is checked by calling HttpSend directly or by
 * fetching the leaderboard pages. The helpers at the end read a view's text, the resource a star
 * image came from, and the class of the last started screen.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.NotificationActivity;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.StructureTrail;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J8: playing a trail from its hotspot list; J11: finishing hotspots and the trail; J6 and J12. */
public class PlayTrailTest extends ServerTest {

	/**
	 * Joins a "name status" pair for each row that currently has a child view, e.g. "Library
	 * Complete,Garden Incomplete"; rows not yet laid out are missing, so callers wait for children
	 * first.
	 */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			s.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_hotspot_name)).getText())
					.append(' ').append(((TextView) list.getChildAt(i).findViewById(R.id.tv_hotspot_status)).getText());
		}
		return s.toString();
	}

	/**
	 * Returns the latest popup shown anywhere in the application, so it must be called right after
	 * the action that opens the expected popup.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void playHotspotListAndEnd() throws Exception {
		signIn("alice", "alice123");
		ActivityController<HotspotListActivity> play = startTrail("Riverside");
		final HotspotListActivity a = play.get();
		ListView list = (ListView) a.findViewById(R.id.list_hotspot);
		// Only the first hotspot is open ("Incomplete"); the later ones stay "Locked" until the
		// earlier ones are done.
		assertEquals("Old Customs House Incomplete,Iron Bridge Locked,River Gallery Locked", rows(list));
		// While this play is open, the server answers a second start of trail 21 by user 11 with
		// "101". After End it answers "100".
		assertEquals("101", new JSONObject(HttpSend.startTrail("11", "21", null, app)).getString("status"));

		final TextView time = (TextView) a.findViewById(R.id.tv_time_escaped);
		// The elapsed time is empty until the first tick. The test then waits for the text to
		// change, which shows the timer keeps running. waitFor gives up after 10 seconds, so the
		// assertion below still decides.
		waitFor(() -> time.getText().length() > 0);
		final String first = time.getText().toString();
		waitFor(() -> !first.equals(time.getText().toString()));
		assertNotEquals(first, time.getText().toString());

		// Tapping the locked second hotspot opens no screen; it only shows the sequence error in a
		// popup.
		shadowOf(list).performItemClick(1);
		PopupWindow message = popup();
		assertTrue(message.isShowing());
		assertEquals(a.getString(R.string.err_hotspot_sequence),
				((TextView) message.getContentView().findViewById(R.id.tv_msg)).getText().toString());
		message.dismiss();

		// The unlocked hotspot starts the Google map in hotspot mode, with its point as "lat:lng"
		// and its first task 8101. The start comes after background work, hence the wait.
		shadowOf(list).performItemClick(0);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapGoogleActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(Global.MAP_ENTER_TYPE_VALUE_HOTSPOT, map.getStringExtra(Global.MAP_ENTER_TYPE));
		assertEquals("1.28722:103.85028", map.getStringExtra(Global.HOTSPOT_POINT));
		assertEquals("8101", ((HotSpotTask) map.getSerializableExtra(Global.TASK)).getTask_id());

		// End asks for confirmation; Yes finishes the list. The controller is destroyed before the
		// server is asked again.
		a.findViewById(R.id.show_end).performClick();
		PopupWindow end = popup();
		end.getContentView().findViewById(R.id.btn_yes).performClick();
		waitFor(() -> a.isFinishing());
		play.destroy();
		assertEquals("100", new JSONObject(HttpSend.startTrail("11", "21", null, app)).getString("status"));

		// The score screen comes from the Intent the ended list started. With no task achieved it
		// shows 0 of 13, star 2 off, and a time under one minute.
		TrailEventScoreActivity score = Robolectric.buildActivity(TrailEventScoreActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("0", text(score, R.id.tv_correct_count));
		assertEquals(" / 13", text(score, R.id.tv_total_count));
		assertTrue(text(score, R.id.tv_time_escaped).matches("0:00:\\d\\d"));
		assertEquals(android.R.drawable.star_big_off, star(score, R.id.iv_star2));
		score.findViewById(R.id.btn_done).performClick();

		LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class,
				shadowOf(score).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) board.findViewById(R.id.webview)).getLastLoadedUrl();
		// In normal mode the board URL is server + "/Leaderboard/Normal/<trail>?user=<user>", here
		// with trail 21 and user 11.
		assertEquals(System.getProperty("tsrmta.server") + "/Leaderboard/Normal/21?user=11", url);
		// The page is fetched as raw bytes and decoded as UTF-8. The row marked as the user's own
		// must rank Alice Tan first with 0/13.
		String page = new String(HttpSend.downloadVideo(url).readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("<tr class=\"me\"><td>1</td><td>Alice Tan</td><td>0/13</td>"));
		// Back from a board reached after a trail starts the trail list. From the trail list
		// itself, Back only finishes (see leaderboardFromTrailList).
		board.onBackPressed();
		assertEquals(TrailListActivity.class.getName(), started(board));
	}

	@Test
	public void finishHotspotInSequence() throws Exception {
		signIn("alice", "alice123");
		final HotspotListActivity a = startTrail("Campus").get();
		ListView list = (ListView) a.findViewById(R.id.list_hotspot);
		assertEquals("Library Incomplete,Garden Locked", rows(list));
		shadowOf(list).performItemClick(0);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

		// This hotspot uses the custom-image map. The native graphics mode set in ServerTest
		// decodes the image, so its intrinsic width can be checked once it loads.
		MapCustomerActivity map = Robolectric.buildActivity(MapCustomerActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		final ImageView image = (ImageView) map.findViewById(R.id.img_map);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(320, image.getDrawable().getIntrinsicWidth());
		map.findViewById(R.id.btn_go).performClick();
		assertTrue(map.isFinishing());

		final TaskArticleActivity task = Robolectric.buildActivity(TaskArticleActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		assertEquals("OUR LIBRARY", text(task, R.id.task_name));
		// The start time is recorded before the hotspot is finished and compared at the end:
		// completing a hotspot must not reset the trail's start time.
		String started = IOUtils.getCurTrailStruct(app).getStartTime();
		task.findViewById(R.id.btn_next).performClick();
		waitFor(() -> shadowOf(task).peekNextStartedActivity() != null);
		// After Next on the article task, the board for hotspot 5401 lists Alice Tan with 0/1.
		String page = new String(HttpSend.downloadVideo(System.getProperty("tsrmta.server") + "/Leaderboard/Hotspot/5401")
				.readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("<td>Alice Tan</td><td>0/1</td>"));

		HotspotListActivity next = Robolectric.buildActivity(HotspotListActivity.class,
				shadowOf(task).getNextStartedActivity()).setup().get();
		final ListView nextList = (ListView) next.findViewById(R.id.list_hotspot);
		waitFor(() -> nextList.getChildCount() > 0);
		assertEquals("Library Complete,Garden Incomplete", rows(nextList));
		assertEquals(started, IOUtils.getCurTrailStruct(app).getStartTime());
	}

	@Test
	public void eventModeWithoutMap() throws Exception {
		signIn("alice", "alice123");
		ActivityController<HotspotListActivity> play = startTrail("Museum");
		// The stored trail JSON is rewritten to hide the map. A fresh list is then built from the
		// same Intent so it reads the changed flag. replace changes nothing unless that exact text
		// is present.
		IOUtils.saveCurTrail(app, IOUtils.getCurTrail(app).replace("\"trail_display_map\":\"true\"",
				"\"trail_display_map\":\"false\""));
		final HotspotListActivity a = Robolectric.buildActivity(HotspotListActivity.class, play.getIntent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_hotspot);
		waitFor(() -> list.getChildCount() > 0);
		// With the map hidden, the tapped hotspot opens its task screen directly, here a web-page
		// task.
		shadowOf(list).performItemClick(1);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

		// Event mode is set before the task screen is built. Its Next then opens the hotspot board
		// with "?user=11", and that board's Done returns to the hotspot list.
		IOUtils.saveEventMode(app, true);
		final TaskWebPageActivity task = Robolectric.buildActivity(TaskWebPageActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Ships Online", text(task, R.id.task_name));
		task.findViewById(R.id.next).performClick();
		waitFor(() -> shadowOf(task).peekNextStartedActivity() != null);
		HotspotLeaderBoardActivity board = Robolectric.buildActivity(HotspotLeaderBoardActivity.class,
				shadowOf(task).getNextStartedActivity()).setup().get();
		assertEquals(System.getProperty("tsrmta.server") + "/Leaderboard/Hotspot/5202?user=11",
				shadowOf((WebView) board.findViewById(R.id.webview)).getLastLoadedUrl());
		board.findViewById(R.id.btn_done).performClick();
		assertEquals(HotspotListActivity.class.getName(), started(board));
	}

	@Test
	public void scoreStarsAndTime() throws Exception {
		// End is 1h 2m 3.5s after start. The score shows "1:02:03", dropping the fraction.
		JSONObject trail = new JSONObject(HttpSend.getTrailStructure("21", app)).getJSONObject("trail")
				.put("startTime", "2024-05-01T09:00:00.00Z").put("endTime", "2024-05-01T10:02:03.50Z");
		// 7 of 13 tasks right is 53%: star 2 only; 10 of 13 is 76%: stars 2 and 3
		for (int right : new int[] { 7, 10 }) {
			// A new structure on each pass keeps the achieved counts from adding up. Tasks are
			// marked by consecutive ids from 8101, e.g. 8101..8107 for 7.
			StructureTrail structure = new StructureTrail(trail);
			for (int i = 0; i < right; i++) {
				structure.setTaskAchived(String.valueOf(8101 + i), true);
			}
			IOUtils.saveCurTrailStruct(app, structure);
			// Built without an Intent, the score screen reads only the structure saved just above.
			TrailEventScoreActivity score = Robolectric.buildActivity(TrailEventScoreActivity.class).setup().get();
			assertEquals(right + " / 13", text(score, R.id.tv_correct_count) + text(score, R.id.tv_total_count));
			assertEquals("1:02:03", text(score, R.id.tv_time_escaped));
			assertEquals(R.drawable.trail_starts_01, star(score, R.id.iv_star2));
			assertEquals(right == 10 ? R.drawable.trail_starts_01 : android.R.drawable.star_big_off, star(score, R.id.iv_star3));
		}
	}

	@Test
	public void leaderboardFromTrailList() throws Exception {
		signIn("alice", "alice123");
		TrailListActivity trails = Robolectric.buildActivity(TrailListActivity.class).setup().get();
		final ListView list = (ListView) trails.findViewById(R.id.list_trails);
		// Row 3's leader icon opens trail 23's board. More than four rows are awaited so that row
		// exists.
		waitFor(() -> list.getChildCount() > 4);
		list.getChildAt(3).findViewById(R.id.img_leader).performClick();
		Intent open = shadowOf(trails).getNextStartedActivity();
		LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class, open).setup().get();
		assertEquals(System.getProperty("tsrmta.server") + "/Leaderboard/Normal/23",
				shadowOf((WebView) board.findViewById(R.id.webview)).getLastLoadedUrl());
		// Opened from the trail list, Back just finishes and starts nothing.
		board.onBackPressed();
		assertTrue(board.isFinishing());
		assertNull(shadowOf(board).getNextStartedActivity());

		// Event mode with the same Intent switches the URL to "EventTrail" and adds the user id.
		IOUtils.saveEventMode(app, true);
		board = Robolectric.buildActivity(LeaderBoardActivity.class, open).setup().get();
		assertEquals(System.getProperty("tsrmta.server") + "/Leaderboard/EventTrail/23?user=11",
				shadowOf((WebView) board.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void reminderAfterLeavingTheTrail() throws Exception {
		signIn("alice", "alice123");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Leaving the trail list posts no reminder. Leaving a trail being played posts
		// notification 123321.
		Robolectric.buildActivity(TrailListActivity.class).setup().userLeaving();
		assertNull(shadowOf(manager).getNotification(123321));
		ActivityController<HotspotListActivity> play = startTrail("Park Sprint");
		play.userLeaving().pause().stop();
		Notification reminder = shadowOf(manager).getNotification(123321);
		assertEquals("Remember to end  your trail", shadowOf(reminder).getContentText().toString());

		// The reminder's saved Intent opens NotificationActivity, which finishes at once and
		// starts TrailShuttleActivity.
		Activity back = Robolectric.buildActivity(NotificationActivity.class,
				shadowOf(reminder.contentIntent).getSavedIntent()).setup().get();
		assertTrue(back.isFinishing());
		assertEquals(TrailShuttleActivity.class.getName(), started(back));
		// Coming back to the playing screen cancels the reminder.
		play.restart().resume();
		assertNull(shadowOf(manager).getNotification(123321));
		play.destroy();
	}

	/** The class of the screen this one started last. */
	static String started(Activity a) {
		// Consumes the next started Intent. If nothing was started, this throws a
		// NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int star(Activity a, int id) {
		// Returns the resource id the image's drawable was created from, so it can be compared
		// with R.drawable or android.R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
