package com.lorvalin.app.fragment;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** The OK of the dialog telling why an order cannot be paid: the dialog goes. */
class PayConfirmListener implements View.OnClickListener {

	private final ConfirmDialog dialog;

	PayConfirmListener(OrderFragment fragment, ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissing is the whole action; the order stays as it was.
		dialog.dismiss();
	}
}
