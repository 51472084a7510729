package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** An advert of the cached start configuration, as the home tab reads it. */
public class Advertisement extends AdItem {

	public Advertisement(JsonObjectWrapper json) {
		super(json);
	}

	/**
	 * The advert's type under the name the home tab reads.
	 */
	public String getAdType() {
		return getType();
	}
}
