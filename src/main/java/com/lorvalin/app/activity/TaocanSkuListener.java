package com.lorvalin.app.activity;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.TaocanSkuAdapter;
import com.lorvalin.app.bean.ItemStock;
import com.lorvalin.app.bean.SkuData;

/** A SKU chosen for a goods of a package: one out of stock is refused with a toast. */
class TaocanSkuListener implements TaocanSkuAdapter.SkuSelectListener {

	private final BaseActivity activity;

	TaocanSkuListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSkuSelected(ItemStock item, SkuData sku) {
		// Zero and negative stock are both refused. Returning false refuses the pick; true lets
		// the adapter take it.
		if (sku.getStock() <= 0) {
			activity.showToast(R.string.text_no_stock);
			return false;
		}
		return true;
	}
}
