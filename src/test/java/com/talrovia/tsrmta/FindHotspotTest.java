/*
 * Drives the three ways of reaching a hotspot, the Google map, the distance list and the arrow
 * screen, with GPS fixes fed through the shadow LocationManager. Each test signs in, starts a
 * trail, builds each screen from the intent its predecessor started, and checks that a fix close
 * enough opens the expected task screen and task id. Map markers and listeners are read from the
 * GoogleMap's fields by reflection. MapUtils's static overlay is cleared before every test.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.MapUtils;
import com.talrovia.tsrmta.Utlis.SensorUtils;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.global.Global;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J9: getting to a hotspot on the Google map, the distance list and the arrow screen, each from a location fix. */
public class FindHotspotTest extends ServerTest {

	@Before
	public void newLocationOverlay() {
		// one overlay per process, built on the first caller's application
		ReflectionHelpers.setStaticField(MapUtils.class, "myCurLocation", null);
	}

	/** A GPS fix this many metres north of the point. */
	private void fix(double lat, double lng, int north) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// One degree of latitude is taken as 110574 m, so north = 200 shifts the fix about 0.0018°
		// north; longitude is unchanged.
		l.setLatitude(lat + north / 110574.0);
		l.setLongitude(lng);
		// Advances the clock 6 s before each fix, so successive fixes carry later times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		l.setTime(System.currentTimeMillis());
		// Stamped after idling, so the fix carries the advanced clock.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Delivers the fix to the registered listeners.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a) throws Exception {
		// Waits for a start, then consumes it from the queue.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void googleMapCheckIn() throws Exception {
		signIn("alice", "alice123");
		HotspotListActivity play = startTrail("Riverside").get();
		// Clicking the first hotspot opens the map for that hotspot alone, hence one marker at
		// 1.28722.
		shadowOf((ListView) play.findViewById(R.id.list_hotspot)).performItemClick(0);
		MapGoogleActivity a = Robolectric.buildActivity(MapGoogleActivity.class, next(play)).setup()
				.windowFocusChanged(true).get();
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		List<Marker> markers = ReflectionHelpers.getField(map, "markers");
		assertEquals(1, markers.size());
		assertEquals(1.28722, markers.get(0).getPosition().latitude, 1e-9);
		// The adapter and click listener the activity registered are read out so the test can call
		// them as the map would.
		GoogleMap.InfoWindowAdapter info = ReflectionHelpers.getField(map, "infoWindowAdapter");
		GoogleMap.OnInfoWindowClickListener tap = ReflectionHelpers.getField(map, "onInfoWindowClickListener");
		// Showing the hotspot zooms the camera to 16 and opens a prompt popup with a close button.
		a.findViewById(R.id.btn_show_hotspot).performClick();
		assertEquals(16, map.getCameraPosition().zoom, 0);
		PopupWindow prompt = PlayTrailTest.popup();
		assertTrue(prompt.isShowing());
		assertNotNull(prompt.getContentView().findViewById(R.id.img_close));

		// At 200 m the info window shows the name and "200.xm", and a tap only keeps the same
		// prompt.
		fix(1.28722, 103.85028, 200);
		View window = info.getInfoWindow(markers.get(0));
		assertEquals("Old Customs House", text(window, R.id.tv_spot_name));
		assertTrue(text(window, R.id.tv_distance).matches("200\\.\\dm"));
		tap.onInfoWindowClick(markers.get(0));
		assertEquals(prompt, PlayTrailTest.popup());

		// At 20 m a tap opens the check-in popup; Go starts TaskArticleActivity for task 8101 and
		// finishes the map.
		fix(1.28722, 103.85028, 20);
		tap.onInfoWindowClick(markers.get(0));
		PopupWindow checkIn = PlayTrailTest.popup();
		assertTrue(checkIn.isShowing());
		checkIn.getContentView().findViewById(R.id.btn_go).performClick();
		Intent task = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskArticleActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("8101", ((HotSpotTask) task.getSerializableExtra(Global.TASK)).getTask_id());
		assertTrue(a.isFinishing());
	}

	@Test
	public void googleMapFromMapButtonShowsEveryHotspot() throws Exception {
		signIn("alice", "alice123");
		HotspotListActivity play = startTrail("Riverside").get();
		// The map button opens the map for all three hotspots; the third marker is at 1.28931.
		play.findViewById(R.id.show_map).performClick();
		MapGoogleActivity a = Robolectric.buildActivity(MapGoogleActivity.class, next(play)).setup().get();
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		List<Marker> markers = ReflectionHelpers.getField(map, "markers");
		assertEquals(3, markers.size());
		assertEquals(1.28931, markers.get(2).getPosition().latitude, 1e-9);

		// no hotspots, or a list that cannot be read, and no fix yet: an empty map that stays open
		for (String hotspots : new String[] { "[]", "[{" }) {
			// Each pass copies the map button's intent and replaces only the HOTSPOTS_JSON extra.
			MapGoogleActivity empty = Robolectric.buildActivity(MapGoogleActivity.class,
					new Intent(a.getIntent()).putExtra(Global.HOTSPOTS_JSON, hotspots)).setup().get();
			// One second lets posted work run before checking that the screen stays open.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(empty.isFinishing());
		}
	}

	@Test
	public void distanceListOpensTheHotspotItShows() throws Exception {
		signIn("alice", "alice123");
		HotspotListActivity play = startTrail("Park Sprint").get();
		play.findViewById(R.id.show_locate).performClick();
		// Kept as a controller so the screen can be paused and resumed.
		ActivityController<ActivityShowDistance> c = Robolectric.buildActivity(ActivityShowDistance.class, next(play)).setup();
		ActivityShowDistance a = c.get();
		ListView list = (ListView) a.findViewById(R.id.list_incompleted);
		// paused under a dialog and back: the list follows the fixes again
		c.pause().resume();
		// The fix is 10 m north of Bandstand, so its row reads "10.0m" and Fountain's lies over
		// 100 m off.
		fix(1.29405, 103.81522, 10);
		// rows show the hotspots in reverse order, each with its own distance
		assertEquals("Bandstand", text(list.getChildAt(0), R.id.tv_soptname));
		assertEquals("10.0m", text(list.getChildAt(0), R.id.tv_distance));
		assertEquals("Fountain", text(list.getChildAt(1), R.id.tv_soptname));
		assertTrue(text(list.getChildAt(1), R.id.tv_distance).matches("1\\d\\d\\.\\dm"));
		// tilted sideways the list turns; held flat again it turns back
		SensorUtils.AngelChangedListener tilt = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "sensorUtils"), "angelChangedListener");
		tilt.onAngelchanged(0, 60, 0);
		assertEquals(-90, list.getRotation(), 0);
		tilt.onAngelchanged(0, 0, 0);
		assertEquals(0, list.getRotation(), 0);

		// Row 0 is Bandstand, whose task 8302 is a video task.
		shadowOf(list).performItemClick(0);
		Intent task = next(a);
		assertEquals(TaskWatchVideoActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("8302", ((HotSpotTask) task.getSerializableExtra(Global.TASK)).getTask_id());
	}

	@Test
	public void arrowScreenOpensTasksInRange() throws Exception {
		signIn("alice", "alice123");
		startTrail("Park Sprint");
		// The arrow screen gets the first stored hotspot, Fountain, under "hotSpot".
		ActivityController<ActivityShowAngel> c = Robolectric.buildActivity(ActivityShowAngel.class, new Intent(app, ActivityShowAngel.class)
				.putExtra("hotSpot", IOUtils.getHotspots(app).get(0))).setup();
		ActivityShowAngel a = c.get();
		assertEquals("Fountain", PlayTrailTest.text(a, R.id.spot_name));
		// paused under a dialog and back: the camera preview and the fixes come back
		c.pause().resume();
		// surfaceCreated is called by hand with the SurfaceView's holder.
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.surface)).getHolder());
		// The dialog showing now is kept: an 80 m fix leaves it the latest, while 40 m starts the
		// task.
		Dialog loading = ShadowDialog.getLatestDialog();
		fix(1.29310, 103.81620, 80);
		assertEquals(loading, ShadowDialog.getLatestDialog());
		fix(1.29310, 103.81620, 40);
		// at the hotspot itself, and a hair from it, the direction is still a number
		assertEquals(0, MapUtils.gps2d(1.2931, 103.8162, 1.2931, 103.8162), 0);
		assertEquals(0, MapUtils.gps2d(1.2931, 103.8162, 1.2931 + 1e-9, 103.8162), 1e-6);
		// The task in range is 8301, a short-answer quiz.
		Intent task = next(a);
		assertEquals(TaskQuizSAActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("8301", ((HotSpotTask) task.getSerializableExtra(Global.TASK)).getTask_id());
		// further fixes in range start no other task
		fix(1.29310, 103.81620, 30);
		// The latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a task type that no screen plays opens nothing
		HotSpotTask unknown = new HotSpotTask();
		unknown.setTask_type("99");
		// Called by reflection with the unknown task and sequence 0.
		ReflectionHelpers.callInstanceMethod(a, "selectTaskActivity", ClassParameter.from(HotSpotTask.class, unknown),
				ClassParameter.from(int.class, 0));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
