package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** Leaving the expert application is confirmed: the form closes unsent. */
class ConfirmOkListener implements View.OnClickListener {
	final LiziDrApplyActivity activity;
	final ConfirmDialog dialog;

	ConfirmOkListener(LiziDrApplyActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before finish so it does not outlive its window.
		dialog.dismiss();
		activity.finish();
	}
}
