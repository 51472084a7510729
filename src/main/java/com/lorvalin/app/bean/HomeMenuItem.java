package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** An entry of the home menu grid (appMenu/list): icon and title, opens its target as an advert does. */
public class HomeMenuItem extends AdItem {

	/**
	 * The icon, title and target are all read by AdItem.
	 */
	public HomeMenuItem(JsonObjectWrapper json) {
		super(json);
	}
}
