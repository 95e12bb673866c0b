package com.talrovia.tsrmta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.db.LocalDBHelper;
import com.talrovia.tsrmta.net.HttpSend;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * Base of the job tests: the stand-in server on a free 127.0.0.1 port with the server setting pointed at it.
 * Images are decoded by native graphics, as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected StandInServer server;
	protected final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock starts in 1970: today
		server = new StandInServer();
		// Port 0 lets the server pick a free port. Tests build expected URLs from this property.
		System.setProperty("tsrmta.server", "http://127.0.0.1:" + server.start(0));
		// a process-wide singleton: drop the one built on an earlier test's application
		ReflectionHelpers.setStaticField(LocalDBHelper.class, "helper", null);
	}

	@After
	public void stopServer() {
		// Stopped after every test, so each test gets a new server and an empty store.
		server.stop();
	}

	/** Signs in as the start screen's login does: the server's user and the credentials saved through IOUtils. */
	protected JSONObject signIn(String loginId, String password) throws Exception {
		JSONObject user = new JSONObject(HttpSend.userAuthorise(loginId, password)).getJSONObject("user");
		IOUtils.saveCurUser(app, user.toString());
		IOUtils.saveCurLoginUser(app, loginId, password);
		return user;
	}

	/**
	 * Starts a trail as a signed-in user does: the trail list's row with this short name, then Start on its info
	 * screen; returns the hotspot list that Start opens, once its hotspots show.
	 */
	protected ActivityController<HotspotListActivity> startTrail(String shortName) throws Exception {
		TrailListActivity list = Robolectric.buildActivity(TrailListActivity.class).setup().get();
		final ListView trails = (ListView) list.findViewById(R.id.list_trails);
		// Row 0 carries no trail, so at least two rows are needed and the search starts at 1.
		waitFor(() -> trails.getChildCount() > 1);
		for (int i = 1; i < trails.getChildCount(); i++) {
			if (shortName.equals(((TextView) trails.getChildAt(i).findViewById(R.id.trail_name)).getText())) {
				// Every matching row is clicked; only the first started intent is used below.
				shadowOf(trails).performItemClick(i);
			}
		}
		final TrailInfoActivity info = Robolectric.buildActivity(TrailInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.trail_start).performClick();
		// Start does its work in the background and then finishes the info screen.
		waitFor(() -> info.isFinishing());
		ActivityController<HotspotListActivity> play = Robolectric.buildActivity(HotspotListActivity.class,
				shadowOf(info).getNextStartedActivity()).setup();
		final ListView hotspots = (ListView) play.get().findViewById(R.id.list_hotspot);
		waitFor(() -> hotspots.getChildCount() > 0);
		return play;
	}

	/** user/task keys of the reads the stand-in server has recorded */
	protected Set<String> reads() {
		// Read by private field name, so renaming the field in the server breaks this only at run
		// time.
		return ReflectionHelpers.getField(server, "reads");
	}

	/** user/task -> answer text the stand-in server has stored */
	protected Map<String, String> answers() {
		return ReflectionHelpers.getField(server, "answers");
	}

	/** The bytes of a file the stand-in server has kept from an upload. */
	protected byte[] uploaded(String name) throws Exception {
		return Files.readAllBytes(new File(ReflectionHelpers.<File>getField(server, "uploadDir"), name).toPath());
	}

	/** Runs the main looper until the background work of the screens (threads, AsyncTasks) has posted its result. */
	protected static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Gives up after 10 seconds without failing; the asserts that follow report what did not
		// happen.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			// The sleep lets background threads run between looper passes.
			Thread.sleep(20);
		}
		// One more pass runs results posted just as the condition turned true.
		ShadowLooper.idleMainLooper();
	}
}
