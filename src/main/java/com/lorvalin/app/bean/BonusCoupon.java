package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** A shop coupon offered at checkout: a {@link Coupon} under the coupon picker's names (money/value, limit/min). */
public class BonusCoupon extends Coupon {

	public BonusCoupon(JsonObjectWrapper json) {
		// Checkout only offers coupons not yet used, so the status is fixed.
		super(json, "NOTUSED");
	}

	public double getMoney() {
		return getAmount();
	}

	public double getValue() {
		return getAmount();
	}

	public double getLimitMoney() {
		return getThreshold();
	}

	public double getMinAmount() {
		return getThreshold();
	}
}
