/*
 * Holds one hotspot's fields as strings: id, name, latitude and longitude, two map coordinates,
 * sequence, status and the owning user id. It is Serializable with a fixed serialVersionUID. Every
 * field has a plain getter and setter except status, whose getter maps the stored code to a label
 * instead of returning it.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

/**
 * 定义热点实体类
 */
public class HotSpot implements Serializable {

	private static final long serialVersionUID = -5301892705153313564L;
	private String hotspot_id;
	private String hotspot_name;
	private String hotspot_latitude;
	private String hotspot_longitude;
	private String hotspot_onemap_x_coord;
	private String hotspot_onemap_y_coord;
	private String hotspot_sequence;
	private String hotspot_status;
	private String ts_user_id;

	

	public String getTs_user_id() {
		return ts_user_id;
	}

	public void setTs_user_id(String ts_user_id) {
		this.ts_user_id = ts_user_id;
	}

	public String getHotspot_id() {
		return hotspot_id;
	}

	public void setHotspot_id(String hotspotId) {
		hotspot_id = hotspotId;
	}

	public String getHotspot_name() {
		return hotspot_name;
	}

	public void setHotspot_name(String hotspotName) {
		hotspot_name = hotspotName;
	}

	public String getHotspot_latitude() {
		return hotspot_latitude;
	}

	public void setHotspot_latitude(String hotspotLatitude) {
		hotspot_latitude = hotspotLatitude;
	}

	public String getHotspot_longitude() {
		return hotspot_longitude;
	}

	public void setHotspot_longitude(String hotspotLongitude) {
		hotspot_longitude = hotspotLongitude;
	}

	public String getHotspot_onemap_x_coord() {
		return hotspot_onemap_x_coord;
	}

	public void setHotspot_onemap_x_coord(String hotspotOnemapXCoord) {
		hotspot_onemap_x_coord = hotspotOnemapXCoord;
	}

	public String getHotspot_onemap_y_coord() {
		return hotspot_onemap_y_coord;
	}

	public void setHotspot_onemap_y_coord(String hotspotOnemapYCoord) {
		hotspot_onemap_y_coord = hotspotOnemapYCoord;
	}

	public String getHotspot_sequence() {
		return hotspot_sequence;
	}

	public void setHotspot_sequence(String hotspotSequence) {
		hotspot_sequence = hotspotSequence;
	}

	/**
	 * "300" gives Locked, "301" gives Incomplete, and anything else, including null or an empty
	 * string, gives Complete.
	 */
	public String getHotspot_status() {
		if("300".equals(hotspot_status)){
			return "Locked";
		}else if("301".equals(hotspot_status)){
			return "Incomplete";
		}else{
			return "Complete";
		}
	}

	/**
	 * Stores the raw code, while the getter returns a label. Copying status with get and set
	 * therefore changes it: "300" reads back as "Locked", and setting "Locked" then reads back as
	 * "Complete".
	 */
	public void setHotspot_status(String hotspotStatus) {
		hotspot_status = hotspotStatus;
	}

}
