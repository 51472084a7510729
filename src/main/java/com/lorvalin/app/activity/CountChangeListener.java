package com.lorvalin.app.activity;

import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.AddAndSubView;

/** The quantity of the SKU screen changed: it is the quantity bought, and the price shown is for all of it. */
class CountChangeListener implements AddAndSubView.OnCountChangeListener {

	private final SkuActivity activity;

	CountChangeListener(SkuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCountChanged(int count) {
		activity.num = count;
		// Until the price is known, only the count is kept. The total is unit price times count,
		// e.g. 12.5 × 3 = 37.5.
		if (activity.nalaPrice != null && activity.priceTextView != null) {
			activity.priceTextView.setText("¥ " + NetworkUtils.formatPrice(Double.parseDouble(activity.nalaPrice) * count));
		}
	}
}
