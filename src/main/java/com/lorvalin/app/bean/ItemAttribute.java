/*
 * Holds one typed value with an order number, parsed from JSON. PostDetail builds a list of these
 * from its text.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class ItemAttribute {

	private String value;
	private String type;
	private int order;
	
	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public ItemAttribute(JsonObjectWrapper jsonObject) {
		super();
		this.value = jsonObject.optString("value", "");
		this.type = jsonObject.optString("type", "");
		this.order = jsonObject.optInt("order", 0);
	}
	
}
