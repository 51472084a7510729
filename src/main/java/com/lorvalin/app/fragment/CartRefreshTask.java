package com.lorvalin.app.fragment;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;

/** Robs the goods the user picked (currentGoods, its chosen SKU) into the cart (seckill/buy, action 7). */
class CartRefreshTask extends SixtyRequestTask {

	CartRefreshTask(SixtySecondFragment fragment) {
		super(fragment, "seckill/buy", 7);
	}

	@Override
	RequestParams params() {
		RequestParams params = new RequestParams();
		params.put("cartId", LiziApplication.getInstance().getCartId());
		// currentGoods must be set before this task runs, because params() reads it when the
		// request is built.
		params.put("itemId", fragment.currentGoods.getItemId());
		// The SKU id is turned into text before it is put, like the other two values.
		params.put("skuId", String.valueOf(fragment.currentGoods.getSkuId()));
		return params;
	}
}
