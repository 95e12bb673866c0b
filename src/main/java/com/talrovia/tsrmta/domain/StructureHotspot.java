/*
 * Holds one hotspot's progress: id, sequence, start time and a list of StructureTask. It converts
 * to and from org.json objects. The JSON constructor reads through optString, so missing keys
 * become empty strings, and tasks stays null when no tasks array is present. toJsonObject writes
 * the same keys. initStartTime stamps the current UTC time only if none is set.
 */
package com.talrovia.tsrmta.domain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StructureHotspot {
	
	private String hotspotId;
	private String sequence;
	private String startTime;
	private List<StructureTask> tasks;
	
	public void setHotspotId(String hotspotId) {
		this.hotspotId = hotspotId;
	}
	
	public String getHotspotId() {
		return this.hotspotId;
	}
	
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	
	public String getSequence() {
		return this.sequence;
	}
	
	public String getStartTime() {
		return this.startTime;
	}
	
	public List<StructureTask> getTasks() {
		return this.tasks;
	}
	
	public StructureHotspot() {
		
	}
	
	public StructureHotspot(JSONObject jsonObject) {
		
		if(jsonObject != null) {
			
			this.hotspotId = jsonObject.optString("hotspotId");
			this.sequence = jsonObject.optString("sequence");
			this.startTime = jsonObject.optString("startTime");
			JSONArray tasksJsonArray = jsonObject.optJSONArray("tasks");
			if(tasksJsonArray != null) {
				this.tasks = new ArrayList<StructureTask>();
				for(int i = 0; i < tasksJsonArray.length(); i++) {
					// A non-object element comes back as null and is still passed to
					// StructureTask.
					JSONObject tasksObject = tasksJsonArray.optJSONObject(i);
					tasks.add(new StructureTask(tasksObject));
				}
			}
			
		}
		
	}
	
	public JSONObject toJsonObject() {
		
		JSONObject jsonObject = new JSONObject();
		try{
		
			jsonObject.put("hotspotId", hotspotId);
			
			jsonObject.put("sequence", sequence);
			jsonObject.put("startTime", startTime);
			
			// A null or empty list writes no tasks key, so an empty list read back through the
			// constructor becomes null.
			if(tasks != null && tasks.size() > 0){
				
				JSONArray tasksJsonArray = new JSONArray();
				for(StructureTask tasksElement : tasks) {
					tasksJsonArray.put(tasksElement.toJsonObject());
				}
				jsonObject.put("tasks", tasksJsonArray);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
		
	}
	
	public int getAchivedTaskCount() {

		int count = 0;
		// tasks must be non-null; a hotspot built from JSON without a tasks array makes this loop
		// throw NullPointerException.
		for (StructureTask task : this.getTasks()) {

			if (task.isAchived()) {
				count++;
			}

		}
		return count;
	}

	public int getTotalTaskCount() {

		int count = 0;
		// Counts the same elements as tasks.size() and has the same non-null precondition.
		for (StructureTask task : this.getTasks()) {
			count++;
		}

		return count;
	}
	/**
	 * 格式化 当前的 UTC 时间
	 */
	public void initStartTime(){
		if(startTime == null || startTime.equals(""))
		{
				// SS prints milliseconds with at least two digits, so 7 ms shows as 07 and 123 ms
				// as 123.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
				format.setTimeZone(TimeZone.getTimeZone("UTC+0"));
				startTime = format.format(new Date());
		}
	}
}
