/*
 * Tests the trail list screen and the trail info screen with alice signed in. The list is first
 * opened with the server stopped and then with it running, when four trails show with downloaded
 * logos. The drawer tags filter the list, the search box filters it by text, and both the back key
 * and sign-out show a dialog. The info screen shows the trail's text, opens its cached video and
 * starts the trail, which saves the range and the trail structure. Without the server, starting
 * still opens the hotspot list and the range reads 0.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.domain.StructureTrail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J5: the trail list, its drawer categories, the text search and the exit dialog; J7: a trail's info screen. */
public class TrailListTest extends ServerTest {

	/**
	 * Joins the trail_name texts of the rows currently laid out with commas, skipping children
	 * that lack that view; for example "Riverside,Museum,Park Sprint,Campus".
	 */
	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.trail_name);
			if (name != null) {
				s.append(s.length() == 0 ? "" : ",").append(name.getText());
			}
		}
		return s.toString();
	}

	/** How many rows show a downloaded logo instead of the ic_launcher placeholder. */
	private static int logos(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView logo = (ImageView) list.getChildAt(i).findViewById(R.id.img_trail);
			// A row counts only when its logo drawable was not created from ic_launcher.
			if (logo != null && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void browseFilterSearchAndExit() throws Exception {
		signIn("alice", "alice123");
		// with the server away the first fetch fails, and a search then finds nothing
		server.stop();
		TrailListActivity away = Robolectric.buildActivity(TrailListActivity.class).setup().get();
		// The failed fetch is over once the loading dialog is gone; whatever count the adapter has
		// then must not change after a search.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		int none = ((ListView) away.findViewById(R.id.list_trails)).getAdapter().getCount();
		((EditText) away.findViewById(R.id.et_search)).setText("park");
		away.findViewById(R.id.img_btn_search).performClick();
		assertEquals(none, ((ListView) away.findViewById(R.id.list_trails)).getAdapter().getCount());
		startServer();

		final TrailListActivity a = Robolectric.buildActivity(TrailListActivity.class).setup().get();
		final ListView trails = (ListView) a.findViewById(R.id.list_trails);
		// More than four children are awaited, yet names then lists four trails, so one laid-out
		// child has no trail_name view.
		waitFor(() -> trails.getChildCount() > 4);
		assertEquals("Riverside,Museum,Park Sprint,Campus", names(trails));
		// Logos load asynchronously, so their count is awaited separately from the rows.
		waitFor(() -> logos(trails) == 4);
		assertEquals(4, logos(trails));

		ListView tags = (ListView) a.findViewById(R.id.list_tags);
		// Tag index 1 narrows the list to Museum, and the title shows that tag's text.
		shadowOf(tags).performItemClick(1);
		waitFor(() -> names(trails).equals("Museum"));
		assertEquals("Museum", names(trails));
		// the logo now comes from the image cache
		assertEquals(1, logos(trails));
		assertEquals(tags.getAdapter().getItem(1).toString(), PlayTrailTest.text(a, R.id.tv_title));

		// Tag 3 is awaited until more than four children are laid out again, and the search then
		// runs on that list.
		shadowOf(tags).performItemClick(3);
		waitFor(() -> trails.getChildCount() > 4);
		EditText search = (EditText) a.findViewById(R.id.et_search);
		search.setText("park");
		a.findViewById(R.id.img_btn_search).performClick();
		// The search result arrives through the main looper, so the looper is idled before the
		// check.
		shadowOf(a.getMainLooper()).idle();
		assertEquals("Park Sprint", names(trails));
		// A trailing newline in the typed text acts as the search action: the newline is dropped,
		// leaving carol, and the list then shows all four trails.
		search.setText("carol\n");
		shadowOf(a.getMainLooper()).idle();
		assertEquals("carol", search.getText().toString());
		assertEquals("Riverside,Museum,Park Sprint,Campus", names(trails));

		// Back needs both the down and the up event to show the exit dialog, and its negative
		// button only closes the dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
		// Confirming sign-out with the positive button finishes the list activity.
		a.findViewById(R.id.view_sign_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void trailInfoWatchAndStart() throws Exception {
		signIn("alice", "alice123");
		TrailListActivity list = Robolectric.buildActivity(TrailListActivity.class).setup().get();
		final ListView trails = (ListView) list.findViewById(R.id.list_trails);
		waitFor(() -> trails.getChildCount() > 4);
		// Item 1 opens RIVERSIDE HERITAGE WALK, and the intent the list started is used to build
		// the info screen.
		shadowOf(trails).performItemClick(1);
		final TrailInfoActivity a = Robolectric.buildActivity(TrailInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("RIVERSIDE HERITAGE WALK", PlayTrailTest.text(a, R.id.trail_name));
		assertEquals("A walk along the old river front: read, listen, answer and snap.",
				PlayTrailTest.text(a, R.id.trail_introduction));
		final ImageView logo = (ImageView) a.findViewById(R.id.trail_img);
		final View watch = a.findViewById(R.id.watch_video);
		// The test waits until watch is enabled and the logo is no longer the ic_launcher
		// placeholder.
		waitFor(() -> watch.isEnabled() && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
		assertNotEquals(R.drawable.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());

		watch.performClick();
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		// The video intent points at a local file that holds the same bytes as the server's video.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/video.mp4").toPath()),
				Files.readAllBytes(new File(video.getData().getPath()).toPath()));

		// Start saves a range of 30 and the structure of trail 21 with its 13 tasks, then opens
		// HotspotListActivity and finishes.
		a.findViewById(R.id.trail_start).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(HotspotListActivity.class.getName(), PlayTrailTest.started(a));
		assertEquals(30, IOUtils.getRange(app));
		StructureTrail structure = IOUtils.getCurTrailStruct(app);
		assertEquals("21", structure.getTrailId());
		assertEquals(13, structure.getTotalTaskCount());
	}

	@Test
	public void startWithoutServerStillOpensTheHotspotList() throws Exception {
		signIn("alice", "alice123");
		TrailListActivity list = Robolectric.buildActivity(TrailListActivity.class).setup().get();
		final ListView trails = (ListView) list.findViewById(R.id.list_trails);
		waitFor(() -> trails.getChildCount() > 4);
		shadowOf(trails).performItemClick(2);
		final TrailInfoActivity a = Robolectric.buildActivity(TrailInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Item 2's trail has no video, so its watch button is gone.
		assertEquals(View.GONE, a.findViewById(R.id.watch_video).getVisibility());

		// A range of 30 is saved beforehand so that the 0 read back after a start without the
		// server shows that the range was reset.
		IOUtils.saveRange(app, 30);
		server.stop();
		a.findViewById(R.id.trail_start).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(HotspotListActivity.class.getName(), PlayTrailTest.started(a));
		assertEquals(0, IOUtils.getRange(app));
	}
}
