package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** A shop's postcard offered at checkout: choosing it waives the shop's postage. */
public class Postcard {

	public enum PostcardState {
		current
	}

	private final String id;

	/**
	 * Only the id is read from the answer.
	 */
	public Postcard(JsonObjectWrapper json, String state) {
		id = json.optString("id", "");
	}

	public String getId() {
		return id;
	}
}
