package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * A platform red bag offered at checkout (redBags): its money comes off the whole order when the goods reach its
 * limit money (0: no limit). price and maxPrice are the same two amounts under the picker's names.
 */
public class Bonus {

	private String id;
	private double money;
	private double limitMoney;
	private String title;
	private String end;
	/**
	 * Client state only: never read from JSON, false until the picker sets it.
	 */
	private boolean selected;

	public Bonus(JsonObjectWrapper json) {
		id = json.optString("id", "");
		money = json.optDouble("money", 0);
		// The answer's key is notLessMoney; missing reads as 0, which means no limit.
		limitMoney = json.optDouble("notLessMoney", 0);
		title = json.optString("title", "");
		end = json.optString("end", "");
	}

	public String getId() {
		return id;
	}

	public double getMoney() {
		return money;
	}

	/**
	 * price and maxPrice return the same fields as money and limitMoney.
	 */
	public double getPrice() {
		return money;
	}

	public double getLimitMoney() {
		return limitMoney;
	}

	public double getMaxPrice() {
		return limitMoney;
	}

	public String getTitle() {
		return title;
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
}
