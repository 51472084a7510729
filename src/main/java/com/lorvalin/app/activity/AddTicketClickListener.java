package com.lorvalin.app.activity;

import android.content.Intent;
import android.view.View;

/** Opens the exchange of a coupon by its code. */
final class AddTicketClickListener implements View.OnClickListener {

	final BonusCouponActivity activity;

	AddTicketClickListener(BonusCouponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Started without extras or a result request, so this screen gets no outcome back.
		activity.startActivity(new Intent(activity, ExchangeTicketActivity.class));
	}
}
