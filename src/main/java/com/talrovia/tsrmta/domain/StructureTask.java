/*
 * Holds one task entry of a structure trail and converts it to and from a JSON object with the
 * keys sequence, taskId and achived. StructureTrail reaches these tasks through each hotspot's
 * getTasks list when it counts or marks them.
 */
package com.talrovia.tsrmta.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class StructureTask {
	
	private String sequence;
	private String taskId;
	private boolean achived;
	
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	public String getSequence() {
		return sequence;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getTaskId() {
		return taskId;
	}
	public boolean isAchived() {
		return achived;
	}
	public void setAchived(boolean achived) {
		this.achived = achived;
	}
	
	
	
	/**
	 * With a null object every field keeps its default of null or false. Otherwise optString gives
	 * an empty string for a missing key and optBoolean gives false, so a parsed task never has
	 * null strings.
	 */
	public StructureTask(JSONObject jsonObject){
		if (jsonObject!=null) {
			this.sequence = jsonObject.optString("sequence");
			this.taskId = jsonObject.optString("taskId");
			this.achived = jsonObject.optBoolean("achived");
		}
	}
	
	/**
	 * A JSONException from put is only printed, and the object is returned with whatever keys were
	 * added before it.
	 */
	public JSONObject toJsonObject(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sequence", sequence);
			jsonObject.put("taskId", taskId);
			jsonObject.put("achived", achived);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
