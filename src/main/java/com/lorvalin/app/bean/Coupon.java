package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * A shop's coupon, keyed as the shop's coupon list ({@link CouponInfo}) is: its face amount (money), the order
 * total it needs (limitMoney) and its end date; whether the user has received it, and whether it is chosen for an
 * order (client state, the answer's choice at first). The status argument is the state of the list it comes from
 * ("NOTUSED": offered to the user, not yet used).
 */
public class Coupon {

	private String id;
	private double amount;
	private double threshold;
	private String endTime;
	private boolean received;
	private boolean selected;

	public Coupon(JsonObjectWrapper json, String status) {
		id = json.optString("id", "");
		amount = json.optDouble("money", 0);
		// The order total the coupon needs; a missing key reads as 0.
		threshold = json.optDouble("limitMoney", 0);
		endTime = json.optString("end", "");
		// Defaults to false, so a coupon without the field shows as not yet received.
		received = json.optBoolean("received", false);
		// Starts as the answer's choice; after that only setSelected changes it.
		selected = json.optBoolean("selected", false);
	}

	public String getId() {
		return id;
	}

	public double getAmount() {
		return amount;
	}

	public double getThreshold() {
		return threshold;
	}

	public String getEndTime() {
		return endTime;
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
