package com.lorvalin.app.activity;

import android.widget.CompoundButton;

/** Using lizi coins or not: the coins' deduction, the balance the rest allows and the payable are worked out again. */
class IntegralCheckListener implements CompoundButton.OnCheckedChangeListener {

	private ConfirmOrderActivity confirmOrder;
	private OrderConfirmActivity orderConfirm;

	IntegralCheckListener(ConfirmOrderActivity activity) {
		confirmOrder = activity;
	}

	IntegralCheckListener(OrderConfirmActivity activity) {
		orderConfirm = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Only the screen given to the constructor is set. Either way the steps run deduction,
		// then balance, then payable.
		if (confirmOrder != null) {
			confirmOrder.updateIntegral();
			confirmOrder.updateBalance();
			confirmOrder.updatePayable();
		} else {
			orderConfirm.refreshIntegral();
			orderConfirm.refreshBalance();
			orderConfirm.updatePayPrice();
		}
	}
}
