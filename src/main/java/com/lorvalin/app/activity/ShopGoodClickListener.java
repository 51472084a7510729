/*
 * Forwards the tapped goods and its row position unchanged to the search list screen's
 * onItemClick, which opens the goods' detail.
 */
package com.lorvalin.app.activity;

import com.lorvalin.app.adapter.GoodsAdapter;
import com.lorvalin.app.bean.ProductInfo;

/** A tapped goods of {@link ShopGoodSearchListActivity} opens its detail. */
class ShopGoodClickListener implements GoodsAdapter.OnGoodClickListener {

	private final ShopGoodSearchListActivity activity;

	ShopGoodClickListener(ShopGoodSearchListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGoodClick(ProductInfo item, int position) {
		activity.onItemClick(item, position);
	}
}
