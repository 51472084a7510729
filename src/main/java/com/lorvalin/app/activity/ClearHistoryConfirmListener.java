/*
 * Holds the history screen and its dialog; on confirm the dialog is dismissed and the rest of the
 * work is left to the screen's refreshHistory.
 */
package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** Confirmed: the browsing history is cleared. */
class ClearHistoryConfirmListener implements View.OnClickListener {

	private final GoodHistoryActivity activity;
	private final ConfirmDialog dialog;

	ClearHistoryConfirmListener(GoodHistoryActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the refresh, so it is gone whatever refreshHistory then
		// does.
		dialog.dismiss();
		activity.refreshHistory();
	}
}
