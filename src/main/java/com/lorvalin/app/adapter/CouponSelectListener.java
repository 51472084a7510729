package com.lorvalin.app.adapter;

import com.lorvalin.app.bean.BonusCoupon;

/** Told when a coupon of the checkout's coupon picker is tapped. */
public interface CouponSelectListener {

	/**
	 * Gets the tapped row's position together with its coupon.
	 */
	void onCouponSelected(int position, BonusCoupon coupon);
}
