package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server (the one com.talrovia.tsrmta.net.HttpSend, the upload screens,
 * UploadService and LeaderBoardActivity talk to), on JDK com.sun.net.httpserver.
 *
 * Data (read at start from its data folder, "${server}" replaced by its own address):
 * users.json (login_id, password, user), grcs.json (grc_id, grc_name, members = user ids),
 * trails.json (trails as the app reads them plus distance_check in metres, their hotspots in
 * sequence order and each hotspot's tasks); media/ is served under /Media/<name>.
 * trail_area_type is TIME, INDOOR or OUTDOOR and is what the trail categories filter on.
 *
 * POST (form-encoded) or GET (query) /WebService/<Controller>/<Action>, replies JSON, "100" = done:
 * User/UserAuthorise, User/Register, User/GetGRCList, Trail/GetTrailList, Trail/GetRangeCheck,
 * Trail/GetTrailStructure, Trail/StartTrail ("101" when already running), Hotspot/GetHotspotList,
 * Task/GetTaskList, Hotspot/AccomplishHotspot, Trail/AccomplishTrail, Trail/EndTrail,
 * Task/SubmitTaskQuiz (answer scored), Task/SubmitTaskRead, Task/SubmitTaskSession (multipart,
 * the file kept in the upload folder). Each user's run of a trail (start, finished hotspots) lives
 * until EndTrail: hotspots are 302 when finished; in play modes 1/2 one is 301 when it is the
 * first or the one before it is finished, else 300; in mode 3 all are 301.
 * Pages: /Leaderboard/Normal/<trailId>[?user=id] (by tasks done, then time),
 * /Leaderboard/EventTrail/<trailId>[?user=id] (by quiz points, then time),
 * /Leaderboard/Hotspot/<hotspotId>[?user=id] (by tasks done there, then time); ?user marks that user's row.
 *
 * org.json comes from the android-all jar of the build. On its own, from the project folder:
 * java -cp <android-all jar> stubs/server/StandInServer.java [port, default 8080]
 */
public class StandInServer {

	private final File dataDir;
	private File uploadDir;
	private HttpServer http;
	private ExecutorService pool;
	private String base;

	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private JSONArray grcs;
	private JSONArray trails;
	private final Map<String, JSONObject> trailById = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> hotspotById = new HashMap<String, JSONObject>();
	private final Map<String, String> trailOfHotspot = new HashMap<String, String>();
	private final Map<String, JSONObject> taskById = new HashMap<String, JSONObject>();
	private final Map<String, String> trailOfTask = new HashMap<String, String>();

	/** user/trail -> run: started at (ms) and finished hotspot ids */
	private final Map<String, Long> runStart = new HashMap<String, Long>();
	private final Map<String, Set<String>> runDone = new HashMap<String, Set<String>>();
	private final List<Map<String, String>> trailResults = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> hotspotResults = new ArrayList<Map<String, String>>();
	/** user/task -> answer, and its points */
	private final Map<String, String> answers = new HashMap<String, String>();
	private final Map<String, Integer> points = new HashMap<String, Integer>();
	private final Set<String> reads = new HashSet<String>();

	/** dataDir: users.json, grcs.json, trails.json, media/; uploadDir: where uploaded files are kept (null: a new temp folder) */
	public StandInServer(File dataDir, File uploadDir) {
		this.dataDir = dataDir;
		this.uploadDir = uploadDir;
	}

	/** Data from stubs/server/data (run from the project folder), uploads in a new temp folder. */
	public StandInServer() {
		this(new File("stubs/server/data"), null);
	}

	/** Starts on 127.0.0.1:port (0 = a free port); returns the bound port. */
	public int start(int port) throws IOException {
		if (uploadDir == null) {
			uploadDir = Files.createTempDirectory("standin-uploads").toFile();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			load();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer();
		int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server on http://127.0.0.1:" + port + " (uploads kept in " + s.uploadDir + ")");
	}

	private String readData(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)
				.replace("${server}", base);
	}

	private void load() throws IOException, JSONException {
		JSONArray u = new JSONArray(readData("users.json"));
		for (int i = 0; i < u.length(); i++) {
			users.put(u.getJSONObject(i).getString("login_id"), u.getJSONObject(i));
		}
		grcs = new JSONArray(readData("grcs.json"));
		trails = new JSONArray(readData("trails.json"));
		for (int i = 0; i < trails.length(); i++) {
			JSONObject trail = trails.getJSONObject(i);
			trailById.put(trail.getString("trail_id"), trail);
			JSONArray hotspots = trail.getJSONArray("hotspots");
			for (int j = 0; j < hotspots.length(); j++) {
				JSONObject hotspot = hotspots.getJSONObject(j);
				hotspotById.put(hotspot.getString("hotspot_id"), hotspot);
				trailOfHotspot.put(hotspot.getString("hotspot_id"), trail.getString("trail_id"));
				JSONArray tasks = hotspot.getJSONArray("tasks");
				for (int k = 0; k < tasks.length(); k++) {
					taskById.put(tasks.getJSONObject(k).getString("task_id"), tasks.getJSONObject(k));
					trailOfTask.put(tasks.getJSONObject(k).getString("task_id"), trail.getString("trail_id"));
				}
			}
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		try {
			if (path.startsWith("/Media/") && path.indexOf('/', 7) < 0 && !path.contains("..")) {
				File f = new File(dataDir, "media/" + path.substring(7));
				if (!f.isFile()) {
					reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, mediaType(f.getName()), Files.readAllBytes(f.toPath()));
				}
			} else if (path.startsWith("/Leaderboard/")) {
				String[] parts = path.split("/");
				String html = parts.length == 4 ? leaderboard(parts[2], parts[3], p.get("user")) : null;
				reply(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? "Not found" : html).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/WebService/")) {
				JSONObject json;
				if (type != null && type.startsWith("multipart/form-data")) {
					json = upload(path.substring(12), body, type.substring(type.indexOf("boundary=") + 9));
				} else {
					p.putAll(params(new String(body, StandardCharsets.UTF_8)));
					json = call(path.substring(12), p);
				}
				if (json == null) {
					reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else {
				reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject call(String action, Map<String, String> p) throws JSONException {
		String user = p.get("user_id"), trailId = p.get("trail_id"), run = user + "/" + trailId;
		JSONObject trail = trailId == null ? null : trailById.get(trailId);
		switch (action) {
		case "User/UserAuthorise": {
			JSONObject u = users.get(p.get("login_id"));
			if (u == null) {
				return fail("102", "User does not exist.");
			}
			if (!u.getString("password").equals(p.get("password"))) {
				return fail("103", "Wrong password.");
			}
			return ok().put("user", u.getJSONObject("user"));
		}
		case "User/Register": {
			String id = p.get("id"), picture = p.get("picture");
			if (id == null || id.isEmpty()) {
				return fail("106", "An id is needed.");
			}
			JSONObject u = users.get(id);
			if (u != null && !"FACEBOOK".equals(p.get("login_type"))) {
				return fail("105", "This account is already registered.");
			}
			if (u == null) {
				int max = 0;
				for (JSONObject other : users.values()) {
					max = Math.max(max, Integer.parseInt(other.getJSONObject("user").getString("user_id")));
				}
				String name = p.get("name") == null ? id : p.get("name");
				JSONObject profile = new JSONObject().put("user_id", String.valueOf(max + 1)).put("user_name", name)
						.put("user_nickname", name).put("user_role", "STUDENT").put("class_name", "")
						.put("school_long_name", "").put("user_avatar_file_url",
								picture != null && picture.startsWith("http") ? picture : base + "/Media/avatar.png");
				u = new JSONObject().put("login_id", id).put("password",
						Integer.toString(100000 + new java.util.Random().nextInt(900000))).put("user", profile);
				users.put(id, u);
			}
			return ok().put("login_id", id).put("password", u.getString("password"));
		}
		case "User/GetGRCList": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < grcs.length(); i++) {
				JSONObject grc = grcs.getJSONObject(i);
				if (grc.getJSONArray("members").toString().contains("\"" + user + "\"")) {
					list.put(new JSONObject().put("grc_id", grc.getString("grc_id")).put("grc_name", grc.getString("grc_name")));
				}
			}
			return ok().put("grcs", list);
		}
		case "Trail/GetTrailList": {
			String category = p.get("category") == null ? "ALL" : p.get("category");
			JSONArray list = new JSONArray();
			for (int i = 0; i < trails.length(); i++) {
				JSONObject t = trails.getJSONObject(i);
				if ("ALL".equals(category) || category.equals(t.getString("trail_area_type"))) {
					JSONObject copy = new JSONObject(t.toString());
					copy.remove("hotspots");
					copy.remove("distance_check");
					list.put(copy);
				}
			}
			return ok().put("trails", list);
		}
		case "Task/GetTaskList": {
			JSONObject hotspot = hotspotById.get(p.get("hotspot_id"));
			if (hotspot == null) {
				return fail("104", "No such hotspot.");
			}
			JSONArray tasks = hotspot.getJSONArray("tasks");
			return ok().put("tasks", tasks.length() == 0 ? "null" : tasks);
		}
		case "Task/SubmitTaskQuiz": {
			JSONObject task = taskById.get(p.get("task_id"));
			if (task == null || p.get("answer") == null) {
				return fail("104", "No such quiz.");
			}
			answers.put(user + "/" + p.get("task_id"), p.get("answer"));
			points.put(user + "/" + p.get("task_id"), score(task, new JSONArray(p.get("answer"))));
			return ok();
		}
		case "Task/SubmitTaskRead":
			if (!taskById.containsKey(p.get("task_id"))) {
				return fail("104", "No such task.");
			}
			reads.add(user + "/" + p.get("task_id"));
			return ok();
		case "Hotspot/AccomplishHotspot": {
			String hotspotId = p.get("hotspot_id");
			if (!runStart.containsKey(run) || !trailId.equals(trailOfHotspot.get(hotspotId))) {
				return fail("104", "This trail is not started.");
			}
			runDone.get(run).add(hotspotId);
			hotspotResults.add(p);
			return ok();
		}
		}
		if (action.startsWith("Trail/") || action.startsWith("Hotspot/")) {
			if (trail == null) {
				return fail("104", "No such trail.");
			}
			switch (action) {
			case "Trail/GetRangeCheck":
				return new JSONObject().put("distanceCheck", trail.getInt("distance_check"));
			case "Trail/GetTrailStructure": {
				JSONArray hotspots = trail.getJSONArray("hotspots"), sHotspots = new JSONArray();
				for (int i = 0; i < hotspots.length(); i++) {
					JSONArray tasks = hotspots.getJSONObject(i).getJSONArray("tasks"), sTasks = new JSONArray();
					for (int j = 0; j < tasks.length(); j++) {
						sTasks.put(new JSONObject().put("sequence", tasks.getJSONObject(j).getString("task_sequence"))
								.put("taskId", tasks.getJSONObject(j).getString("task_id")).put("achived", false));
					}
					sHotspots.put(new JSONObject().put("hotspotId", hotspots.getJSONObject(i).getString("hotspot_id"))
							.put("sequence", hotspots.getJSONObject(i).getString("hotspot_sequence"))
							.put("startTime", "").put("tasks", sTasks));
				}
				return new JSONObject().put("status", 100).put("msg", "OK").put("trail", new JSONObject()
						.put("trailId", trailId).put("startTime", "").put("endTime", "").put("hotspots", sHotspots));
			}
			case "Trail/StartTrail": {
				boolean running = runStart.containsKey(run);
				if (!running) {
					runStart.put(run, System.currentTimeMillis());
					runDone.put(run, new HashSet<String>());
				}
				return new JSONObject().put("status", running ? "101" : "100").put("trail", new JSONObject()
						.put("ts_elapsed_time", (System.currentTimeMillis() - runStart.get(run)) / 1000));
			}
			case "Hotspot/GetHotspotList": {
				Set<String> done = runDone.containsKey(run) ? runDone.get(run) : new HashSet<String>();
				boolean free = trail.getInt("trail_play_mode") == 3, prevDone = true;
				JSONArray hotspots = trail.getJSONArray("hotspots"), list = new JSONArray();
				for (int i = 0; i < hotspots.length(); i++) {
					JSONObject h = new JSONObject(hotspots.getJSONObject(i).toString());
					h.remove("tasks");
					boolean isDone = done.contains(h.getString("hotspot_id"));
					h.put("hotspot_status", isDone ? 302 : free || prevDone ? 301 : 300);
					prevDone = isDone;
					list.put(h);
				}
				return ok().put("hotspots", list.length() == 0 ? "null" : list);
			}
			case "Trail/AccomplishTrail":
				if (!runStart.containsKey(run)) {
					return fail("104", "This trail is not started.");
				}
				trailResults.add(p);
				return ok();
			case "Trail/EndTrail":
				runStart.remove(run);
				runDone.remove(run);
				return ok();
			}
		}
		return null;
	}

	/** Points the way the quiz screens judge: FIB per blank, SA if the answer holds the option, MCQ per right choice. */
	private int score(JSONObject task, JSONArray answer) throws JSONException {
		String sub = task.getString("task_sub_type");
		JSONArray options = task.getJSONObject("task_quiz").getJSONArray("quiz_options");
		int sum = 0;
		for (int i = 0; i < options.length(); i++) {
			JSONObject o = options.getJSONObject(i);
			boolean right;
			if ("FIB".equals(sub)) {
				right = i < answer.length() && answer.getString(i).trim().equalsIgnoreCase(o.getString("option_answer").trim());
			} else if ("SA".equals(sub)) {
				right = answer.length() > 0 && answer.getString(0).contains(o.getString("option_answer").trim().toLowerCase());
			} else {
				right = o.getBoolean("option_is_answer") && answer.toString().contains("\"" + o.getString("option_id") + "\"");
			}
			sum += right ? o.getInt("option_score") : 0;
		}
		return sum;
	}

	/** Multipart: "file" (kept as <user>_<task>_<name> in the upload folder), "request" {"user_id","task_id"}, "call". */
	private JSONObject upload(String action, byte[] body, String boundary) throws Exception {
		if (!"Task/SubmitTaskSession".equals(action)) {
			return null;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1), fileName = null, request = null;
		byte[] file = null;
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split), content = part.substring(split + 4);
			content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
			if (head.contains("name=\"file\"")) {
				int at = head.indexOf("filename=\"") + 10;
				fileName = new File(head.substring(at, head.indexOf('"', at))).getName();
				file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else if (head.contains("name=\"request\"")) {
				request = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		}
		if (file == null || request == null) {
			return fail("106", "A file and a request are needed.");
		}
		JSONObject r = new JSONObject(request);
		if (!taskById.containsKey(r.getString("task_id"))) {
			return fail("104", "No such task.");
		}
		Files.write(new File(uploadDir, r.getString("user_id") + "_" + r.getString("task_id") + "_" + fileName).toPath(), file);
		return ok();
	}

	private String leaderboard(String kind, String id, String me) throws JSONException {
		boolean hotspot = "Hotspot".equals(kind);
		JSONObject subject = hotspot ? hotspotById.get(id) : trailById.get(id);
		if (subject == null || !(hotspot || "Normal".equals(kind) || "EventTrail".equals(kind))) {
			return null;
		}
		// best result per user
		Map<String, Map<String, String>> best = new HashMap<String, Map<String, String>>();
		for (Map<String, String> r : hotspot ? hotspotResults : trailResults) {
			if (id.equals(r.get(hotspot ? "hotspot_id" : "trail_id"))) {
				Map<String, String> b = best.get(r.get("user_id"));
				if (b == null || better(r, b)) {
					best.put(r.get("user_id"), r);
				}
			}
		}
		final boolean byPoints = "EventTrail".equals(kind);
		final Map<String, Integer> userPoints = new HashMap<String, Integer>();
		for (String u : best.keySet()) {
			int sum = 0;
			for (Map.Entry<String, Integer> e : points.entrySet()) {
				String task = e.getKey().substring(e.getKey().indexOf('/') + 1);
				if (e.getKey().startsWith(u + "/") && (hotspot ? taskIn(task, subject) : id.equals(trailOfTask.get(task)))) {
					sum += e.getValue();
				}
			}
			userPoints.put(u, sum);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(best.values());
		rows.sort((a, b) -> byPoints && !userPoints.get(a.get("user_id")).equals(userPoints.get(b.get("user_id")))
				? userPoints.get(b.get("user_id")) - userPoints.get(a.get("user_id")) : better(a, b) ? -1 : better(b, a) ? 1 : 0);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Leaderboard</title>"
				+ "<style>td,th{padding:4px 8px}.me{font-weight:bold;background:#ffe9a8}</style></head><body><h2>")
				.append(esc(subject.getString(hotspot ? "hotspot_name" : "trail_long_name"))).append("</h2>");
		if (rows.isEmpty()) {
			return html.append("<p>No results yet.</p></body></html>").toString();
		}
		html.append("<table><tr><th>#</th><th>Name</th><th>Tasks</th><th>Points</th><th>Time</th></tr>");
		for (int i = 0; i < rows.size(); i++) {
			Map<String, String> r = rows.get(i);
			long s = seconds(r);
			html.append(r.get("user_id").equals(me) ? "<tr class=\"me\">" : "<tr>").append("<td>").append(i + 1)
					.append("</td><td>").append(esc(userName(r.get("user_id")))).append("</td><td>")
					.append(r.get("achieved_task_count")).append('/').append(r.get("total_task_count")).append("</td><td>")
					.append(userPoints.get(r.get("user_id"))).append("</td><td>")
					.append(s < 0 ? "-" : String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)).append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	private boolean taskIn(String taskId, JSONObject hotspot) throws JSONException {
		return hotspot.getJSONArray("tasks").toString().contains("\"task_id\":\"" + taskId + "\"");
	}

	/** more tasks done, then less time */
	private boolean better(Map<String, String> a, Map<String, String> b) {
		int da = Integer.parseInt(a.get("achieved_task_count")), db = Integer.parseInt(b.get("achieved_task_count"));
		return da != db ? da > db : seconds(a) >= 0 && (seconds(b) < 0 || seconds(a) < seconds(b));
	}

	private long seconds(Map<String, String> r) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return (f.parse(r.get("end_time")).getTime() - f.parse(r.get("start_time")).getTime()) / 1000;
		} catch (Exception e) {
			return -1;
		}
	}

	private String userName(String userId) throws JSONException {
		for (JSONObject u : users.values()) {
			if (u.getJSONObject("user").getString("user_id").equals(userId)) {
				return u.getJSONObject("user").getString("user_name");
			}
		}
		return userId;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "100");
	}

	private static JSONObject fail(String status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}

	private static String mediaType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1);
		switch (ext) {
		case "png":
			return "image/png";
		case "mp3":
			return "audio/mpeg";
		case "mp4":
			return "video/mp4";
		case "html":
			return "text/html; charset=utf-8";
		default:
			return "text/plain";
		}
	}

	private static Map<String, String> params(String text) {
		Map<String, String> p = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
