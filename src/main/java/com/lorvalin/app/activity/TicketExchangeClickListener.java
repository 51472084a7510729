/*
 * Forwards a tap on its view to the exchange screen's exchangeCoupon, which does the exchange; the
 * listener keeps no state of its own.
 */
package com.lorvalin.app.activity;

import android.view.View;

/** Exchanges the typed code. */
final class TicketExchangeClickListener implements View.OnClickListener {

	final ExchangeTicketActivity activity;

	TicketExchangeClickListener(ExchangeTicketActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exchangeCoupon();
	}
}
