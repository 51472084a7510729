package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** Not confirmed: the dialog goes and nothing is cleared. */
class ClearHistoryCancelListener implements View.OnClickListener {

	private final ConfirmDialog dialog;

	/**
	 * The activity is accepted but not kept, since only the dialog is needed.
	 */
	ClearHistoryCancelListener(GoodHistoryActivity activity, ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
