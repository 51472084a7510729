package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** A picture of the home carousel (appBanner/list): opens its target as an advert does. */
public class Banner extends AdItem {

	/**
	 * Every field is read by AdItem; a banner adds none.
	 */
	public Banner(JsonObjectWrapper json) {
		super(json);
	}
}
