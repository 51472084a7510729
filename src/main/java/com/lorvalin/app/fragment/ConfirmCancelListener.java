package com.lorvalin.app.fragment;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** The dialog's cancel button: the dialog goes and nothing is done. */
class ConfirmCancelListener implements View.OnClickListener {

	private final ConfirmDialog dialog;

	/**
	 * The fragment is taken but not kept; only the dialog is needed.
	 */
	ConfirmCancelListener(OrderFragment fragment, ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
