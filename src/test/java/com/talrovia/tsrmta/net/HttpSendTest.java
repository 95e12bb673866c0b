/*
 * Calls HttpSend against a StandInServer that starts on a free port before each test and stops
 * afterwards; its address is put in the tsrmta.server system property. The tests cover sign-in and
 * registration, trail lists by category, the tasks of three hotspots, and hotspot progress as a
 * trail is started and ended. They also run a trail offline from downloaded data, download files,
 * and check the null replies once the server is stopped. In offline mode each call gets a Bundle
 * whose offline entry holds the trail JSON. Results then come from that JSON, the LocalDBHelper
 * row and LocalAnswerHelper while the server is down.
 */
package com.talrovia.tsrmta.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.db.LocalAnswerHelper;
import com.talrovia.tsrmta.db.LocalDBHelper;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.StructureTrail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpSendTest {

	private StandInServer server;
	private String base;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		// start(0) returns the port actually bound, from which base is built; the property carries
		// base for the code under test.
		base = "http://127.0.0.1:" + server.start(0);
		System.setProperty("tsrmta.server", base);
	}

	@After
	public void stopServer() {
		// server is null once serverDown has stopped it, so it is not stopped a second time.
		if (server != null) {
			server.stop();
		}
	}

	private void serverDown() {
		server.stop();
		// Clearing the field tells stopServer that the server is already stopped.
		server = null;
	}

	@Test
	public void signInAndRegister() throws Exception {
		// A successful sign-in returns status 100, and the user object inside parses to user id
		// 11.
		JSONObject ok = new JSONObject(HttpSend.userAuthorise("alice", "alice123"));
		assertEquals("100", ok.getString("status"));
		assertEquals("11", JsonUtils.convertJson2User(ok.getJSONObject("user").toString()).getUser_id());
		JSONObject wrong = new JSONObject(HttpSend.userAuthorise("alice", "nope"));
		assertEquals("Wrong password.", wrong.getString("message"));

		// Registration returns a login_id and password, which are then used to sign in and read
		// the new user's name.
		JSONObject reg = new JSONObject(HttpSend.register("dan@example.com", "EMAIL", "dan@example.com", "Dan Goh", null));
		JSONObject dan = new JSONObject(HttpSend.userAuthorise(reg.getString("login_id"), reg.getString("password")));
		assertEquals("Dan Goh", dan.getJSONObject("user").getString("user_name"));
	}

	@Test
	public void trailsByCategory() throws Exception {
		assertEquals("[21, 22, 23, 24]", trailIds("ALL"));
		assertEquals("[22]", trailIds("INDOOR"));
		assertEquals("[21, 24]", trailIds("OUTDOOR"));
		assertEquals("[23]", trailIds("TIME"));
		// The INDOOR trail carries a custom map whose combined map URL starts with base, so its
		// media URL points at this server.
		JSONObject custom = new JSONObject(HttpSend.getTrailList("INDOOR", app)).getJSONArray("trails").getJSONObject(0);
		assertTrue(custom.getJSONObject("trail_custom_map").getString("trail_combined_map_file_url").startsWith(base));
	}

	private String trailIds(String category) throws Exception {
		JSONArray trails = new JSONObject(HttpSend.getTrailList(category, app)).getJSONArray("trails");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < trails.length(); i++) {
			// Each entry is a JSON string parsed by convertJson2Trail, and the ids are joined with
			// a comma and a space to match the bracketed form in the assertions.
			ids.append(i == 0 ? "" : ", ").append(JsonUtils.convertJson2Trail(trails.getString(i)).getTrail_id());
		}
		return "[" + ids + "]";
	}

	@Test
	public void tasksOfEveryType() throws Exception {
		Set<String> kinds = new HashSet<String>();
		for (String hotspot : new String[] { "5101", "5102", "5103" }) {
			// The null extras make these calls go online.
			JSONArray tasks = new JSONObject(HttpSend.getTaskList("11", hotspot, null)).getJSONArray("tasks");
			for (int i = 0; i < tasks.length(); i++) {
				HotSpotTask t = JsonUtils.convertJson2HotSpotTask(tasks.getString(i));
				// Takes the first non-null detail object in the order article, audio, video, AR
				// card, 3D AR, upload, webpage, quiz; it is null only if none was filled, which
				// the assertion rejects with the task id as its message.
				Object detail = t.getTask_article() != null ? t.getTask_article() : t.getTask_audio() != null ? t.getTask_audio()
						: t.getTask_video() != null ? t.getTask_video() : t.getTask_ar_card() != null ? t.getTask_ar_card()
						: t.getTask_3d_ar() != null ? t.getTask_3d_ar() : t.getTask_upload_media() != null
						? t.getTask_upload_media() : t.getTask_webpage() != null ? t.getTask_webpage() : t.getTaskQuiz();
				assertNotNull(t.getTask_id(), detail);
				// Every quiz except ESSAY must carry a non-empty option list.
				if (t.getTaskQuiz() != null && !"ESSAY".equals(t.getTask_sub_type())) {
					assertFalse(t.getTask_id(), t.getTaskQuiz().getList_quiz_option().isEmpty());
				}
				kinds.add(t.getTask_type() + "/" + t.getTask_sub_type());
			}
		}
		// Thirteen distinct type/sub-type pairs, listed below, must appear across the three
		// hotspots; non-quiz types have an empty sub-type.
		assertEquals(13, kinds.size());
		assertTrue(kinds.containsAll(java.util.Arrays.asList("ARTICLE/", "AUDIO/", "VIDEO/", "AR_CARD/", "AR_3D/", "WEBPAGE/",
				"QUIZ/FIB", "QUIZ/SA", "QUIZ/MCQ_SINGLE", "QUIZ/MCQ_MULTI", "QUIZ/ESSAY", "UPLOAD/PHOTO", "UPLOAD/VIDEO")));
	}

	@Test
	public void finishedHotspotUnlocksTheNext() throws Exception {
		// User 12 on trail 21: the first start returns 100, and the hotspot statuses read 301,
		// 300, 300.
		assertEquals("100", new JSONObject(HttpSend.startTrail("12", "21", null, app)).getString("status"));
		assertEquals("[301, 300, 300]", statuses(HttpSend.getHotSpotList("12", "21", null, app)));
		// Accomplishing 5101 moves the first hotspot to 302 and the second to 301; a second
		// startTrail then returns 101 rather than 100.
		assertNotNull(HttpSend.accomplishHotspot("12", "21", "5101", "2024-01-01T10:00:00.00Z", "2024-01-01T10:05:00.00Z", 3, 3));
		assertEquals("[302, 301, 300]", statuses(HttpSend.getHotSpotList("12", "21", null, app)));
		assertEquals("101", new JSONObject(HttpSend.startTrail("12", "21", null, app)).getString("status"));
		// endTrail with 0 returns 100 and puts the statuses back to 301, 300, 300, while all three
		// hotspots of trail 22 read 301.
		assertEquals("100", new JSONObject(HttpSend.endTrail("12", "21", 0, null, app)).getString("status"));
		assertEquals("[301, 300, 300]", statuses(HttpSend.getHotSpotList("12", "21", null, app)));
		assertEquals("[301, 301, 301]", statuses(HttpSend.getHotSpotList("12", "22", null, app)));
	}

	/**
	 * Joins the hotspot_status values of a getHotSpotList reply, in order, in the same bracketed
	 * form as trailIds.
	 */
	private String statuses(String reply) throws Exception {
		JSONArray hotspots = new JSONObject(reply).getJSONArray("hotspots");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < hotspots.length(); i++) {
			s.append(i == 0 ? "" : ", ").append(hotspots.getJSONObject(i).getInt("hotspot_status"));
		}
		return "[" + s + "]";
	}

	@Test
	public void offlineAnswersFromTheDownloadedTrail() throws Exception {
		// a downloaded trail, built the way DownloadService builds it, then the server goes away
		JSONArray trails = new JSONObject(HttpSend.getTrailList("OUTDOOR", app)).getJSONArray("trails");
		JSONObject trail = new JSONObject(JsonUtils.convertTrail2Json(JsonUtils.convertJson2Trail(trails.getString(0))));
		JSONObject hotspots = new JSONObject(HttpSend.getHotSpotList("11", "21", null, app));
		// Each of the three hotspots of trail 21 gets its task list under tasks, and the whole
		// reply becomes the hotspots entry of the trail JSON.
		for (int i = 0; i < 3; i++) {
			JSONObject h = hotspots.getJSONArray("hotspots").getJSONObject(i);
			h.put("tasks", new JSONObject(HttpSend.getTaskList("11", h.getString("hotspot_id"), null)));
		}
		String data = trail.put("hotspots", hotspots).toString();
		serverDown();
		// The same JSON is stored as trail 21's LocalDB row and put in the offline extra;
		// isOffline is true for a bundle holding that entry and false for null or an empty bundle.
		LocalDBHelper.getInstance(app).insertTrail("21", data);
		Bundle extras = new Bundle();
		extras.putString("offline", data);
		assertTrue(HttpSend.isOffline(extras));
		assertFalse(HttpSend.isOffline(null) || HttpSend.isOffline(new Bundle()));

		Activity screen = Robolectric.buildActivity(Activity.class, new Intent().putExtras(extras)).create().get();
		// After getTrailStructure reads the offline trail from the activity's intent extras,
		// IOUtils.getCurTrailStruct holds 13 tasks in all, 5 of them at hotspot 5102.
		assertNotNull(HttpSend.getTrailStructure("21", screen));
		StructureTrail struct = IOUtils.getCurTrailStruct(app);
		assertEquals(5, struct.getHotspotById("5102").getTotalTaskCount());
		assertEquals(13, struct.getTotalTaskCount());

		// Offline, startTrail answers 100 with ts_elapsed_time 0, and the hotspot and task lists
		// come from the offline JSON.
		JSONObject start = new JSONObject(HttpSend.startTrail("11", "21", extras, app));
		assertEquals("100", start.getString("status"));
		assertEquals(0, start.getJSONObject("trail").getLong("ts_elapsed_time"));
		assertEquals("[301, 300, 300]", statuses(HttpSend.getHotSpotList("11", "21", extras, app)));
		assertEquals(5, new JSONObject(HttpSend.getTaskList("11", "5102", extras)).getJSONArray("tasks").length());

		// play finishes the first hotspot in the LocalDB row, as BaseActivity.gotoNext does
		JSONObject row = new JSONObject(data);
		row.getJSONObject("hotspots").getJSONArray("hotspots").getJSONObject(0).put("hotspot_status", 302);
		row.getJSONObject("hotspots").getJSONArray("hotspots").getJSONObject(1).put("hotspot_status", 301);
		LocalDBHelper.getInstance(app).insertTrail("21", row.toString());
		// With the row updated to 302 and 301, accomplishHotspot with empty times still returns a
		// reply, and the offline list follows the row: 302, 301, 300.
		assertNotNull(HttpSend.accomplishHotspot("11", "21", "5101", "", "", 3, 3));
		assertEquals("[302, 301, 300]", statuses(HttpSend.getHotSpotList("11", "21", extras, app)));

		// The offline quiz answer is stored in the Tasks table of LocalAnswerHelper under task id
		// 8106, with the answer JSON unchanged.
		assertEquals("100", new JSONObject(HttpSend.submitTaskQuiz("11", "8106", "[\"9104\"]", extras, screen)).getString("status"));
		Cursor c = new LocalAnswerHelper(app).getReadableDatabase().rawQuery("select task_Data from Tasks where _id = ?",
				new String[] { "8106" });
		assertTrue(c.moveToNext());
		assertEquals("[\"9104\"]", c.getString(0));
		c.close();
		assertNotNull(HttpSend.submitTaskRead("11", "8101", screen));
		// submitTaskRead and accomplishTrail return replies with the server down, and endTrail
		// takes null where the online call passed 0.
		assertNotNull(HttpSend.accomplishTrail("11", "21", "", "", 13, 3));
		assertEquals("100", new JSONObject(HttpSend.endTrail("11", "21", null, extras, app)).getString("status"));
	}

	@Test
	public void downloadsAndServerDown() throws Exception {
		// get3DARfileByUrl returns the path of a local copy, whose text must equal the server's
		// model.obj.
		String obj = HttpSend.get3DARfileByUrl(base + "/Media/model.obj");
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/media/model.obj").toPath())),
				new String(Files.readAllBytes(new File(obj).toPath())));
		assertNotNull(HttpSend.downloadVideo(base + "/Media/video.mp4"));
		// A missing media file makes downloadVideo return null.
		assertNull(HttpSend.downloadVideo(base + "/Media/missing.mp4"));

		serverDown();
		// With the server stopped, each call below returns null; none of them throws.
		assertNull(HttpSend.userAuthorise("alice", "alice123"));
		assertNull(HttpSend.getTrailList("ALL", app));
		assertNull(HttpSend.startTrail("11", "21", null, app));
		assertNull(HttpSend.get3DARfileByUrl(base + "/Media/model.obj"));
		assertNull(new HttpSend().getImageByUrl(base + "/Media/image.png"));
	}
}
