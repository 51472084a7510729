/*
 * Holds the footprint screen and its dialog; on confirm the dialog closes, the activity's data
 * manager empties its items, and the footprint list is redrawn.
 */
package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** Confirmed: the footprints are cleared. */
class ClearConfirmListener implements View.OnClickListener {

	private final LookOffActivity activity;
	private final ConfirmDialog dialog;

	ClearConfirmListener(LookOffActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Clearing comes before the refresh, so the redrawn list reads the emptied store.
		activity.getDataManager().clearItems();
		activity.refreshFootprints();
	}
}
