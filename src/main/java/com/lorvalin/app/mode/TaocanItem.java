package com.lorvalin.app.mode;

import com.lorvalin.app.bean.ItemStock;

import org.json.JSONObject;

/** A goods of a package: the {@link ItemStock} the package screens share. */
public class TaocanItem extends ItemStock {

	/**
	 * All parsing is done by ItemStock's JSON constructor; this class adds no fields.
	 */
	public TaocanItem(JSONObject object) {
		super(object);
	}
}
