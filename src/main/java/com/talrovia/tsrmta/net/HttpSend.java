/*
 * Each server call goes through post and read, which build a form body, send it and turn a 2xx
 * reply into text; offline, calls answer from the intent's trail copy, the LocalDB Trails row or
 * LocalAnsDB. The set offlineTrails ties a play together: an offline startTrail adds the trail id,
 * so later accomplishHotspot and accomplishTrail calls for it return OK with no request, and an
 * online startTrail or offline endTrail removes it. getTrailStructure saves the structure that an
 * offline startTrail reads back for the elapsed time.
 */
package com.talrovia.tsrmta.net;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.db.LocalAnswerHelper;
import com.talrovia.tsrmta.db.LocalDBHelper;
import com.talrovia.tsrmta.domain.FormFile;
import com.talrovia.tsrmta.domain.StructureTrail;
import com.talrovia.tsrmta.domain.StructureTrailResponse;
import com.talrovia.tsrmta.global.Global;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's client of its server. Every call POSTs its parameters form-encoded to
 * Global.getServer() + "/WebService/<Controller>/<Action>" and returns the reply body, or null on
 * any failure (no reply, a status other than 2xx). With the "offline" extra (the downloaded
 * trail's Trail_Data JSON) the trail calls answer from that copy and from LocalDB instead.
 */
public class HttpSend {

	/**
	 * Success reply of the local answers, with the status as the text "100" and no other field.
	 */
	private static final String OK = "{\"status\":\"100\"}";

	/**
	 * Trails started from their downloaded copy: accomplishHotspot and accomplishTrail get no
	 * extras, so this is how they know to answer locally.
	 */
	private static final Set<String> offlineTrails = Collections.synchronizedSet(new HashSet<String>());

	public HttpSend() {
	}

	/**
	 * True whenever the extras hold the offline key, whatever its value; null extras count as
	 * online.
	 */
	public static boolean isOffline(Bundle extras) {
		return extras != null && extras.containsKey(BaseActivity.FLAG_AS_OFFINE);
	}

	/**
	 * A context that is not an Activity, such as a service, always counts as online, since only an
	 * activity has an intent to look in.
	 */
	private static boolean isOfflineScreen(Context ctx) {
		return ctx instanceof Activity && isOffline(((Activity) ctx).getIntent().getExtras());
	}

	public static String userAuthorise(String loginId, String password) {
		return post("User/UserAuthorise", "login_id", loginId, "password", password);
	}

	public static String register(String token, String loginType, String id, String name, String picturePath) {
		return post("User/Register", "token", token, "login_type", loginType, "id", id, "name", name,
				"picture", picturePath);
	}

	public static String getTrailList(String category, Context ctx) {
		return post("Trail/GetTrailList", "category", category);
	}

	public static String getGRC(String userId) {
		return post("User/GetGRCList", "user_id", userId);
	}

	public static String getRangeCheck(String trailId) {
		return post("Trail/GetRangeCheck", "trail_id", trailId);
	}

	/**
	 * Saves the reply's "trail" as the current trail structure; offline the structure is built
	 * from the downloaded trail that ctx's intent carries.
	 */
	public static String getTrailStructure(String trailId, Context ctx) {
		try {
			String reply;
			// The offline structure is built from the Trail_Data JSON in the intent, not from
			// LocalDB, so every task in it starts not achieved.
			if (isOfflineScreen(ctx)) {
				reply = localStructure(((Activity) ctx).getIntent().getStringExtra(BaseActivity.FLAG_AS_OFFINE));
			} else {
				reply = post("Trail/GetTrailStructure", "trail_id", trailId);
			}
			if (reply == null) {
				return null;
			}
			JSONObject json = new JSONObject(reply);
			// Only a success reply replaces the saved structure; any other status is still
			// returned as is. org.json's optInt reads a text "100" as 100 too.
			if (json.optInt("status") == 100) {
				IOUtils.saveCurTrailStruct(ctx, new StructureTrailResponse(json).getTrail());
			}
			return reply;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Rebuilds the downloaded trail in the shape of a GetTrailStructure reply: a trail with two
	 * hotspots of three and zero tasks gives two hotspot entries holding three and zero task
	 * entries, empty start and end times, and achived false throughout.
	 */
	private static String localStructure(String trailData) throws Exception {
		JSONObject trail = new JSONObject(trailData);
		JSONArray hotspots = trail.getJSONObject("hotspots").getJSONArray("hotspots");
		JSONArray sHotspots = new JSONArray();
		for (int i = 0; i < hotspots.length(); i++) {
			JSONObject hotspot = hotspots.getJSONObject(i);
			// A hotspot without a task array yields an empty task list, but a missing tasks object
			// throws and fails the whole call.
			JSONArray tasks = hotspot.getJSONObject("tasks").optJSONArray("tasks");
			JSONArray sTasks = new JSONArray();
			for (int j = 0; tasks != null && j < tasks.length(); j++) {
				sTasks.put(new JSONObject().put("sequence", tasks.getJSONObject(j).getString("task_sequence"))
						.put("taskId", tasks.getJSONObject(j).getString("task_id")).put("achived", false));
			}
			sHotspots.put(new JSONObject().put("hotspotId", hotspot.getString("hotspot_id"))
					.put("sequence", hotspot.getString("hotspot_sequence")).put("startTime", "").put("tasks", sTasks));
		}
		JSONObject sTrail = new JSONObject().put("trailId", trail.getString("trail_id")).put("startTime", "")
				.put("endTime", "").put("hotspots", sHotspots);
		return new JSONObject().put("status", 100).put("msg", "").put("trail", sTrail).toString();
	}

	/**
	 * Offline the elapsed time runs from the start time of the current trail structure.
	 */
	public static String startTrail(String userId, String trailId, Bundle extras, Context ctx) {
		// The trail id is marked before answering, so the accomplish calls that follow for it are
		// answered locally.
		if (isOffline(extras)) {
			offlineTrails.add(trailId);
			long elapsed = 0;
			try {
				StructureTrail sTrail = IOUtils.getCurTrailStruct(ctx);
				// The saved structure counts only if it belongs to this trail and has a start
				// time; the one localStructure builds has an empty start, giving 0.
				if (trailId.equals(sTrail.getTrailId()) && sTrail.getStartTime().length() > 0) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					// Milliseconds since the saved UTC start, cut to whole seconds: a start 90.5 s
					// ago gives 90.
					elapsed = (System.currentTimeMillis() - format.parse(sTrail.getStartTime()).getTime()) / 1000;
				}
			} catch (Exception e) {
				elapsed = 0;
			}
			return "{\"status\":\"100\",\"trail\":{\"ts_elapsed_time\":" + elapsed + "}}";
		}
		// An online start clears any offline mark, so the same trail played online sends its
		// accomplish calls to the server.
		offlineTrails.remove(trailId);
		return post("Trail/StartTrail", "user_id", userId, "trail_id", trailId);
	}

	/**
	 * Offline the hotspots come from the trail's LocalDB row, where play updates their statuses.
	 */
	public static String getHotSpotList(String userId, String trailId, Bundle extras, Context ctx) {
		// Offline, the row is looked up with trailId as the Trails _id; no row or unreadable
		// Trail_Data gives null, and the cursor is closed on every path.
		if (isOffline(extras)) {
			Cursor c = null;
			try {
				c = LocalDBHelper.getInstance(ctx).getReadableDatabase().rawQuery(
						"select Trail_Data from Trails where _id = ?", new String[] { trailId });
				return c.moveToNext() ? new JSONObject(c.getString(0)).getJSONObject("hotspots").toString() : null;
			} catch (Exception e) {
				return null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return post("Hotspot/GetHotspotList", "user_id", userId, "trail_id", trailId);
	}

	public static String getTaskList(String userId, String hotspotId, Bundle extras) {
		// Offline, the tasks come from the Trail_Data copy in the extras; the first hotspot with a
		// matching id wins, and no match gives null.
		if (isOffline(extras)) {
			try {
				JSONArray hotspots = new JSONObject(extras.getString(BaseActivity.FLAG_AS_OFFINE))
						.getJSONObject("hotspots").getJSONArray("hotspots");
				for (int i = 0; i < hotspots.length(); i++) {
					if (hotspotId.equals(hotspots.getJSONObject(i).getString("hotspot_id"))) {
						return hotspots.getJSONObject(i).getJSONObject("tasks").toString();
					}
				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}
		return post("Task/GetTaskList", "user_id", userId, "hotspot_id", hotspotId);
	}

	public static String accomplishHotspot(String userId, String trailId, String hotspotId, String startTime,
			String endTime, int totalTaskCount, int achievedTaskCount) {
		// Answered locally only while startTrail's offline mark is set for this trail; the times
		// and counts are then dropped.
		if (offlineTrails.contains(trailId)) {
			return OK;
		}
		return post("Hotspot/AccomplishHotspot", "user_id", userId, "trail_id", trailId, "hotspot_id", hotspotId,
				"start_time", startTime, "end_time", endTime, "total_task_count", String.valueOf(totalTaskCount),
				"achieved_task_count", String.valueOf(achievedTaskCount));
	}

	public static String accomplishTrail(String userId, String trailId, String startTime, String endTime,
			int total, int achieved) {
		if (offlineTrails.contains(trailId)) {
			return OK;
		}
		return post("Trail/AccomplishTrail", "user_id", userId, "trail_id", trailId, "start_time", startTime,
				"end_time", endTime, "total_task_count", String.valueOf(total), "achieved_task_count",
				String.valueOf(achieved));
	}

	/**
	 * x: its callers pass 0 or null and nothing shows its meaning, so it is not sent.
	 */
	public static String endTrail(String userId, String trailId, Integer x, Bundle extras, Context ctx) {
		// Removing the mark means any accomplish call for this trail after this goes to the
		// server.
		if (isOffline(extras)) {
			offlineTrails.remove(trailId);
			return OK;
		}
		return post("Trail/EndTrail", "user_id", userId, "trail_id", trailId);
	}

	/**
	 * Offline the answer is kept in LocalAnsDB under the task id, where UploadService reads it.
	 */
	public static String submitTaskQuiz(String userId, String taskId, String answer, Bundle extras, Context ctx) {
		if (isOffline(extras)) {
			new LocalAnswerHelper(ctx).insertTask(taskId, answer);
			return OK;
		}
		return post("Task/SubmitTaskQuiz", "user_id", userId, "task_id", taskId, "answer", answer);
	}

	/**
	 * Offline there is nothing to keep: UploadService submits every read task later.
	 */
	public static String submitTaskRead(String userId, String taskId, Context ctx) {
		// Offline is judged from ctx's intent here, since this call gets no extras.
		if (isOfflineScreen(ctx)) {
			return OK;
		}
		return post("Task/SubmitTaskRead", "user_id", userId, "task_id", taskId);
	}

	/**
	 * multipart/form-data: one text part per parameter, then the files.
	 */
	public static String submitUpload(Map<String, String> params, FormFile[] files, Bundle extras, Context ctx) {
		// The boundary is four dashes plus the current time in milliseconds; every part opens with
		// two more dashes, and the body ends with the boundary followed by two dashes.
		String boundary = "----" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(Global.getServer() + "/WebService/Task/SubmitTaskSession");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> param : params.entrySet()) {
				// writeBytes keeps only the low byte of each char, so names, file names and
				// content types go out correctly only as ASCII, while values are encoded as UTF-8.
				out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n");
				out.write(param.getValue().getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			// files must not be null; each file's whole data is written in one piece from memory.
			for (FormFile file : files) {
				out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFormname()
						+ "\"; filename=\"" + file.getFilename() + "\"\r\nContent-Type: " + file.getContentType()
						+ "\r\n\r\n");
				out.write(file.getData());
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + boundary + "--\r\n");
			out.close();
			return read(conn);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Downloads to java.io.tmpdir/ar/<last URL segment> and returns that path.
	 */
	public static String get3DARfileByUrl(String url) {
		// The download goes through downloadVideo, so a non-2xx reply or a failed connection
		// returns null before any file is made.
		InputStream in = downloadVideo(url);
		if (in == null) {
			return null;
		}
		try {
			File dir = new File(System.getProperty("java.io.tmpdir"), "ar");
			dir.mkdirs();
			// Named by the text after the last slash, so .../models/tree.zip becomes tree.zip; a
			// file of that name already there is overwritten.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A plain GET with HttpURLConnection's defaults; the open stream goes to the caller, who must
	 * close it.
	 */
	public static InputStream downloadVideo(String url) {
		try {
			HttpURLConnection conn = open(url);
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Data that BitmapFactory cannot decode gives a null bitmap as well.
	 */
	public Bitmap getImageByUrl(String url) {
		InputStream in = downloadVideo(url);
		if (in == null) {
			return null;
		}
		try {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * nameValues: name, value, name, value ...; a null value is left out.
	 */
	private static String post(String action, String... nameValues) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are read two at a time, so an odd count makes nameValues[i + 1] go out of
			// range, which the catch turns into null. Example: login_id "a b" with a null password
			// gives the body login_id=a+b.
			for (int i = 0; i < nameValues.length; i += 2) {
				if (nameValues[i + 1] != null) {
					body.append(body.length() == 0 ? "" : "&").append(nameValues[i]).append('=')
							.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
				}
			}
			HttpURLConnection conn = open(Global.getServer() + "/WebService/" + action);
			// setDoOutput turns HttpURLConnection's default GET into a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			return null;
		}
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// Statuses are grouped by hundreds: 200 and 204 pass, while 302 or 404 give null; a failed
		// connection throws to the caller's catch.
		if (conn.getResponseCode() / 100 != 2) {
			conn.disconnect();
			return null;
		}
		return IOUtils.ConvertBytes2String(conn.getInputStream());
	}
}
