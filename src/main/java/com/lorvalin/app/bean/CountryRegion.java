package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

import java.io.Serializable;

/** One entry of a group (a hot brand of the category page's brand list): its id, name and logo. */
public class CountryRegion implements Serializable {

	private final String id;
	private final String name;
	private final String image;

	/**
	 * Each field falls back to an empty string, so a brand with no logo still builds and no getter
	 * returns null.
	 */
	public CountryRegion(JsonObjectWrapper jsonObject) {
		id = jsonObject.optString("id", "");
		name = jsonObject.optString("name", "");
		image = jsonObject.optString("image", "");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
