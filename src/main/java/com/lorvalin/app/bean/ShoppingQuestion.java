package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** A common shopping question; its answer is a page of the server (shoppingProblem/detail?id=). */
public class ShoppingQuestion {

	private final String id, title;

	public ShoppingQuestion(JsonObjectWrapper json) {
		// A missing id or title falls back to an empty string.
		id = json.optString("id", "");
		title = json.optString("title", "");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
