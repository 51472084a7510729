package com.lorvalin.app.activity;

import android.widget.CompoundButton;

/** Paying with the balance or not: the balance row and the payable are worked out again. */
class BalanceCheckListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Exactly one of the two screens is set, by whichever constructor was used.
	 */
	private ConfirmOrderActivity confirmOrder;
	private OrderConfirmActivity orderConfirm;

	BalanceCheckListener(ConfirmOrderActivity activity) {
		confirmOrder = activity;
	}

	BalanceCheckListener(OrderConfirmActivity activity) {
		orderConfirm = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (confirmOrder != null) {
			// In both screens the balance row is worked out before the payable.
			confirmOrder.updateBalance();
			confirmOrder.updatePayable();
		} else {
			orderConfirm.refreshBalance();
			orderConfirm.updatePayPrice();
		}
	}
}
