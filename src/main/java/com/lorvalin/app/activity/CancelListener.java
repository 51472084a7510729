package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** The refund form's dialog: "cancel" closes it and leaves the form as it is. */
class CancelListener implements View.OnClickListener {

	private final ConfirmDialog dialog;

	/**
	 * The activity is accepted but not kept, since only the dialog is needed.
	 */
	CancelListener(LiziTkActivity activity, ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
