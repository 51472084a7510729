package com.lorvalin.app.views;

import android.content.Intent;

/** Told when a shop group of the confirm screen opens its coupon picker (the intent to start for a result). */
public interface ConfirmShopListener {

	/**
	 * The group comes along so the caller can call its updateCoupons() once the picker returns.
	 */
	void onSelectCoupon(Intent intent, ConfirmShopView confirmShopView);
}
