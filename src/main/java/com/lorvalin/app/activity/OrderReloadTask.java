package com.lorvalin.app.activity;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.net.api.ApiClient;

/** Asks for the buy-now checkout quote of the screen's goods (skuId, count, type); the answer comes as request 0. */
class OrderReloadTask implements Runnable {

	private final LiziFastConfirmOrderActivity activity;

	OrderReloadTask(LiziFastConfirmOrderActivity activity) {
		this.activity = activity;
	}

	/**
	 * The screen's fields are read at each run, so a changed quantity or type is quoted on the
	 * next run.
	 */
	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.put("skuId", activity.skuId);
		// The count goes as a string, e.g. 3 becomes "3".
		params.put("num", String.valueOf(activity.quantity));
		params.put("type", activity.orderType);
		ApiClient.request("cart/checkoutV3", params, true, 0, activity);
	}
}
