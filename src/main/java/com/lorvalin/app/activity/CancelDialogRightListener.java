package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** The refund detail's cancel dialog: the right button ("think again") closes it and keeps the refund. */
class CancelDialogRightListener implements View.OnClickListener {

	private final ConfirmDialog dialog;

	/**
	 * The activity is taken, as the left button takes it, but is not kept.
	 */
	CancelDialogRightListener(TuikuanDetailActivity activity, ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
