package com.lorvalin.app.activity;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.api.ApiClient;

/** Robs the picked goods of the flash-sale summary (its chosen SKU) into the cart (common/minuteItemBuy, action 3). */
class SixExchangeBuyRunnable implements Runnable {

	private final LiziSixExchangeShareActivity activity;

	SixExchangeBuyRunnable(LiziSixExchangeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		// The application's cart id is sent, so the goods join the current cart.
		params.put("cartId", LiziApplication.getInstance().getCartId());
		params.put("itemId", activity.selectedItem.getItemId());
		// The SKU id goes as a string; selectedItem must be set before this runs.
		params.put("skuId", String.valueOf(activity.selectedItem.getSkuId()));
		// The answer comes to the screen with action 3.
		ApiClient.request("common/minuteItemBuy", params, 3, activity);
	}
}
