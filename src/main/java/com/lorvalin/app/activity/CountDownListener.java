package com.lorvalin.app.activity;

import com.lorvalin.app.R;
import com.lorvalin.app.views.CountDownTextView;

/** The timed sale of the SKU screen has ended: the goods can no longer be bought. */
class CountDownListener implements CountDownTextView.OnCountDownListener {

	private final SkuActivity activity;

	CountDownListener(SkuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCountDownFinished() {
		activity.canBuy = false;
		// -1 marks that there is no end time left to count to.
		activity.endTime = -1;
		activity.updateBuyButton(activity.getString(R.string.add_to_car));
	}
}
