/*
 * Models a trail read from JSON as a list of hotspots, each holding tasks, plus an id and start
 * and end time strings, and writes the same shape back out. The counting, marking and lookup
 * methods walk the hotspot list directly, so they need hotspots to be non-null. That holds only
 * when the source JSON had a hotspots array. initStartTime and initEndTime stamp the current time
 * with the same pattern: the start only once, the end on every call.
 */
package com.talrovia.tsrmta.domain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StructureTrail {

	private String trailId;
	private String startTime;
	private String endTime;
	private List<StructureHotspot> hotspots;

	public String getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public List<StructureHotspot> getHotspots() {
		return hotspots;
	}

	public void setTrailId(String trailId) {
		this.trailId = trailId;
	}

	public String getTrailId() {
		return trailId;
	}

	/**
	 * Each array slot becomes a StructureHotspot, even a slot that is not an object, which passes
	 * null to that constructor. Missing string keys become empty strings rather than null.
	 */
	public StructureTrail(JSONObject jsonObject) {
		if (jsonObject != null) {
			JSONArray hotspotsJsonArray = jsonObject.optJSONArray("hotspots");
			if (hotspotsJsonArray!=null) {
				hotspots = new ArrayList<StructureHotspot>();
				for (int i = 0; i < hotspotsJsonArray.length(); i++) {
					JSONObject hotspotsObject = hotspotsJsonArray.optJSONObject(i);
					hotspots.add(new StructureHotspot(hotspotsObject));
				}
			}
			this.trailId = jsonObject.optString("trailId");
			this.startTime = jsonObject.optString("startTime");
			this.endTime = jsonObject.optString("endTime");
		}
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// An absent or empty list leaves the hotspots key out. So an empty array that is read
			// in becomes an empty list, is dropped on output, and comes back as null hotspots
			// after a second parse.
			if (hotspots!=null&&hotspots.size()>0) {
				JSONArray hotspotsJsonArray = new JSONArray();
				for (StructureHotspot hotspotsElement : hotspots) {
					hotspotsJsonArray.put(hotspotsElement.toJsonObject());
				}
				jsonObject.put("hotspots", hotspotsJsonArray);
			}
			jsonObject.put("trailId", trailId);
			jsonObject.put("startTime", startTime);
			jsonObject.put("endTime", endTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	
	public void initEndTime(){
		// The 'Z' is literal text; getTimeZone yields a zero-offset zone here, so the text matches
		// the clock used. SS pads milliseconds to at least two digits, so 7 ms prints as 07 and
		// 345 ms as 345.
		SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
		datef.setTimeZone(TimeZone.getTimeZone("UTC+0"));
		endTime = datef.format(new Date());
	}

	public void initStartTime() {
		// A start time read from JSON, or set by an earlier call, is kept. The empty check matters
		// because optString gives an empty string for a missing key.
		if (startTime==null||startTime.equals("")) {
			SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
			datef.setTimeZone(TimeZone.getTimeZone("UTC+0"));
			startTime = datef.format(new Date());
		}
	}
	
	/**
	 * Counts every task in every hotspot, so hotspots holding 3 and 2 tasks give 5.
	 */
	public int getTotalTaskCount(){
		int number = 0;
		for (StructureHotspot hotspot : hotspots) {
			List<StructureTask> taskList = hotspot.getTasks();
			for (StructureTask structureTask : taskList) {
				number++;
			}
		}
		return number;
	}
	/**
	 * Takes the same walk as getTotalTaskCount but counts only tasks whose achived flag is true.
	 */
	public int getAchivedTaskCount(){
		int number = 0;
		for (StructureHotspot hotspot : hotspots) {
			List<StructureTask> taskList = hotspot.getTasks();
			for (StructureTask structureTask : taskList) {
				if (structureTask.isAchived()) {
					number++;
				}
			}
		}
		return number;
	}
	
	
	/**
	 * The break leaves only the inner loop, so the first matching task in each hotspot is updated.
	 * A task id found in two hotspots is set in both.
	 */
	public void setTaskAchived(String taskId,boolean achived){
		for (StructureHotspot hotspot : hotspots) {
			List<StructureTask> taskList = hotspot.getTasks();
			for (StructureTask structureTask : taskList) {
				if (structureTask.getTaskId().equals(taskId)) {
					structureTask.setAchived(achived);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the first hotspot whose id equals the argument, or null when none does.
	 */
	public StructureHotspot getHotspotById(String hotspotId){
		StructureHotspot hotspot = null;
		for (Iterator<StructureHotspot> iterator = hotspots.iterator(); iterator.hasNext();) {
			hotspot = iterator.next();
			if (hotspot.getHotspotId().equals(hotspotId)) {
				return hotspot;
			}
		}
		return null;
	}
	
	
}
