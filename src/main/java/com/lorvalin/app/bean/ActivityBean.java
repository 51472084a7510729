package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** A promotion the goods takes part in (item/activity): its title and description. */
public class ActivityBean {

	private final String title, description;

	public ActivityBean(JsonObjectWrapper json) {
		title = json.optString("title");
		description = json.optString("description");
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
