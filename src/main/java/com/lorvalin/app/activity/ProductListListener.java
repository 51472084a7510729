package com.lorvalin.app.activity;

import com.lorvalin.app.adapter.ProductListAdapter;
import com.lorvalin.app.mode.ProductItem;

/** A goods' image tapped in {@link BrandListActivity} opens its detail. */
class ProductListListener implements ProductListAdapter.OnProductListener {

	private final BrandListActivity activity;

	ProductListListener(BrandListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShowDetail(ProductItem item) {
		// Only the SKU code is passed on; nothing else about the goods is used.
		activity.openGoodsDetail(item.getSkuCode());
	}
}
