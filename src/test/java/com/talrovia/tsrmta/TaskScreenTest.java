package com.talrovia.tsrmta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.StructureTrail;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Base of the task tests: alice plays trail 21 as TrailListActivity and TrailInfoActivity leave it
 * (current trail, trail structure, run started), and a task screen is opened the way the hotspot list
 * does it: the hotspot's getTaskList reply parsed by JsonUtils into a TaskSelectService, then
 * BaseActivity.selectTaskActivity.
 */
public abstract class TaskScreenTest extends ServerTest {

	/** Opens the task at this index of the hotspot's task list; returns the started task screen. */
	protected Activity openTask(String hotspotId, int sequence) throws Exception {
		// The steps follow the app's own order: sign in, choose the trail, fetch its structure,
		// start the run.
		signIn("alice", "alice123");
		JSONArray trails = new JSONObject(HttpSend.getTrailList("ALL", app)).getJSONArray("trails");
		// trail 21 is the first of the list
		IOUtils.saveCurTrail(app, JsonUtils.convertTrail2Json(JsonUtils.convertJson2Trail(trails.getString(0))));
		// The fetched structure is kept as the current trail structure, which achieved reads.
		HttpSend.getTrailStructure("21", app);
		HttpSend.startTrail("11", "21", null, app);
		JSONArray tasks = new JSONObject(HttpSend.getTaskList("11", hotspotId, null)).getJSONArray("tasks");
		List<HotSpotTask> list = new ArrayList<HotSpotTask>();
		for (int i = 0; i < tasks.length(); i++) {
			list.add(JsonUtils.convertJson2HotSpotTask(tasks.getString(i)));
		}
		TaskSelectService tss = new TaskSelectService(list, hotspotId);
		// Only created: selectTaskActivity just needs an activity to start the task screen from.
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).create().get();
		// selectTaskActivity is not public, so it is reached by reflection with its exact
		// parameter types. A change of name or parameters fails only at run time.
		ReflectionHelpers.callInstanceMethod(BaseActivity.class, from, "selectTaskActivity",
				ClassParameter.from(HotSpotTask.class, tss.getTask(sequence)), ClassParameter.from(int.class, sequence),
				ClassParameter.from(TaskSelectService.class, tss));
		return next(from);
	}

	/** Starts (create, start, resume) the screen the given one started last, or returns null. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is loaded by name from the intent, so any task screen can be built, and the
		// intent is passed on so the screen gets its extras.
		return intent == null ? null : Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Whether the current trail structure has this task achieved. */
	protected boolean achieved(String taskId) throws Exception {
		StructureTrail s = IOUtils.getCurTrailStruct(app);
		for (int i = 0; i < s.getHotspots().size(); i++) {
			for (int j = 0; j < s.getHotspots().get(i).getTasks().size(); j++) {
				if (s.getHotspots().get(i).getTasks().get(j).getTaskId().equals(taskId)) {
					return s.getHotspots().get(i).getTasks().get(j).isAchived();
				}
			}
		}
		throw new AssertionError("no task " + taskId);
	}
}
