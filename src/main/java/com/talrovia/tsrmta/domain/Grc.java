/*
 * Serializable holder of an id and a name with plain accessors; the fixed serialVersionUID keeps
 * serialized instances readable across recompiles that keep these fields.
 */
package com.talrovia.tsrmta.domain;

import java.io.Serializable;

public class Grc implements Serializable {
	private static final long serialVersionUID = 2540979640674482603L;
	private String grc_id;
	private String grc_name;
	public String getGrc_id() {
		return grc_id;
	}
	public void setGrc_id(String grcId) {
		grc_id = grcId;
	}
	public String getGrc_name() {
		return grc_name;
	}
	public void setGrc_name(String grcName) {
		grc_name = grcName;
	}
	
	
}
