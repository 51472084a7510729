/*
 * Reads an order's id, number, pay amount and creation date from JSON. Each one is kept as a
 * string and defaults to an empty string.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class OrderPayInfo {

	private String orderId;
	private String orderNum;
	private String payPrice;
	private String dateCreated;

	public String getPayPrice() {
		return payPrice;
	}

	public OrderPayInfo(JsonObjectWrapper jsonObject) {
		this.orderId = jsonObject.optString("id", "");
		this.orderNum = jsonObject.optString("orderNum", "");
		this.payPrice = jsonObject.optString("payPrice", "");
		this.dateCreated = jsonObject.optString("dateCreated", "");
	}

}
