/*
 * Acts as both the buy request and the listener for its answer, since it passes itself to
 * ApiClient. It posts the cart id, the selected item's SKU and a count of one to the screen's
 * purchasePath. On success it stores the returned cart id and opens the success screen for result;
 * on error it shows the message in the screen's dialog.
 */
package com.lorvalin.app.activity;

import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.fragment.SixtySecondFragment;
import com.lorvalin.app.mode.ExchangeItem;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

/**
 * Buys one of the picked goods of the rounds list (its chosen SKU) into the cart (purchasePath);
 * bought, the success screen opens with what was saved, else the dialog tells why.
 */
class SixtyExchangeUpdateTask implements Runnable, ResponseListener {

	private final SixtyExchangeShareActivity activity;

	SixtyExchangeUpdateTask(SixtyExchangeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.put("cartId", LiziApplication.getInstance().getCartId());
		params.put("skuId", String.valueOf(activity.selectedItem.getSkuId()));
		params.put("num", "1");
		ApiClient.request(activity.purchasePath, params, 3, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		activity.dismissProgress();
		if (response.hasError()) {
			activity.dialog.setMessage(response.getMessage());
			activity.dialog.show();
			return;
		}
		// A missing cartId is stored as "0".
		LiziApplication.getInstance().setCartId(String.valueOf(response.getData().optLong("cartId", 0)));
		ExchangeItem item = activity.selectedItem;
		Intent intent = new Intent(activity, SixtySuccessActivity.class);
		// The money saved is the old price minus the sale price; for example, 59.9 and 39.9 give
		// 20.0. A price that is not a number makes parseDouble throw.
		intent.putExtra("money", Double.parseDouble(item.getOldPrice()) - Double.parseDouble(item.getNalaPrice()));
		intent.putExtra("url", item.getUrl());
		intent.putExtra("activity_come_from", SixtySecondFragment.class.getSimpleName());
		intent.putExtra("intent_key_rob_good_name", item.getName());
		intent.putExtra("intent_key_rob_good_id", item.getItemId());
		intent.putExtra("intent_key_rob_good_price", item.getNalaPrice());
		intent.putExtra("intent_key_rob_type", 111);
		activity.startActivityForResult(intent, 100);
	}
}
