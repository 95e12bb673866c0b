/*
 * Wraps a message, an integer status and a StructureTrail, read from and written back to a JSON
 * object.
 */
package com.talrovia.tsrmta.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class StructureTrailResponse {
	
	private String msg;
	private int status;
	private StructureTrail trail;
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setTrail(StructureTrail trail) {
		this.trail = trail;
	}
	public StructureTrail getTrail() {
		return trail;
	}
	
	/**
	 * A trail is built whenever the outer object is non-null, even with no trail key. In that case
	 * it is built from null and all its fields are null. A missing status reads as 0.
	 */
	public StructureTrailResponse(JSONObject jsonObject) {
		if (jsonObject!=null) {
			this.msg = jsonObject.optString("msg");
			this.status = jsonObject.optInt("status");
			this.trail = new StructureTrail(jsonObject.optJSONObject("trail"));
		}
	}
	
	
	public JSONObject toJsonObject(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msg", msg);
			jsonObject.put("status", status);
			// trail must be non-null here. That holds after parsing a non-null object or after a
			// call to setTrail.
			jsonObject.put("trail", trail.toJsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	
	
	
	

}
