/*
 * Holds one red bag, parsed from JSON: an amount, a validity range, a status and a minimum spend.
 * Its category is supplied by the caller rather than the JSON, and its selected flag, which starts
 * false, tracks whether the user has picked it.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class RedBag {

	private String id;
	private int money;
	private String begin;
	private String end;
	private String status;
	private String templateId;
	private String userId;
	private String category;
	private String title;
	private int minAmount;
	private boolean selected = false;

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public int getMoney() {
		return money;
	}

	public String getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public int getMinAmount() {
		return minAmount;
	}

	/** NOTUSED, USED or EXPIRED. */
	public String getStatus() {
		return status;
	}

	/**
	 * Reads every field from the JSON object except category, which is taken from the caller's
	 * argument.
	 */
	public RedBag(JsonObjectWrapper jsonObject, String category) {
		this.id = jsonObject.optString("id", "");
		this.money = jsonObject.optInt("money", 0);
		this.begin = jsonObject.optString("begin", "");
		this.end = jsonObject.optString("end", "");
		this.status = jsonObject.optString("status", "");
		this.templateId = jsonObject.optString("redBagTemplateId", "");
		this.userId = jsonObject.optString("userId", "");
		this.title = jsonObject.optString("title", "");
		// minAmount is read from the "notLessMoney" key and defaults to 0.
		this.minAmount = jsonObject.optInt("notLessMoney", 0);
		this.category = category;
	}

	/**
	 * Names the two tabs a red bag list can show: current and history.
	 */
	public static enum RedBagTab {
		current, history;
	}

}
