/*
 * Parses one trade record from JSON. All six fields are kept as strings and default to an empty
 * string.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class TradeRecord2 {
	
	private String id;
	private String tradeMoney;
	private String status;
	private String value;
	private String date;
	private String type;
	
	public String getTradeMoney() {
		return tradeMoney;
	}

	public String getValue() {
		return value;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Copies each key into the field of the same name, with an empty string when the key is
	 * missing.
	 */
	public TradeRecord2(JsonObjectWrapper jsonObject)  {
		this.id = jsonObject.optString("id", "");
		this.tradeMoney = jsonObject.optString("tradeMoney", "");
		this.status = jsonObject.optString("status", "");
		this.value = jsonObject.optString("value", "");
		this.date = jsonObject.optString("date", "");
		this.type = jsonObject.optString("type", "");
	}

}
