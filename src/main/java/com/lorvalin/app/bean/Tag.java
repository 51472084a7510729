/*
 * Holds a tag's id and name parsed from JSON, with each defaulting to "". The enabled flag comes
 * from the caller, not from the payload.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class Tag {
	public String getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	private String id;
	private String name;
	private String dateCreated;
	private String lastUpdated;
	private boolean enabled;
	
	public Tag(JsonObjectWrapper jsonObject, boolean enabled) {
		id=jsonObject.optString("id", "");
		name = jsonObject.optString("name", "");
		dateCreated = jsonObject.optString("dateCreated", "");
		lastUpdated = jsonObject.optString("lastUpdated", "");
		this.enabled = enabled;
	}

}
