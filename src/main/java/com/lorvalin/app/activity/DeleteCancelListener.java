package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** The delete dialog's cancel: closes it and keeps the address. */
class DeleteCancelListener implements View.OnClickListener {

	private final ConfirmDialog dialog;

	/**
	 * The activity is accepted but not kept, since only the dialog is needed.
	 */
	DeleteCancelListener(ReceivingAddressActivity activity, ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
