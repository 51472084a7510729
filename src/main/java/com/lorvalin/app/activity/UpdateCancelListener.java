/*
 * A tap only dismisses the confirm dialog, so no download is started and the settings screen stays
 * as it was.
 */
package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** Closes the update question without updating. */
final class UpdateCancelListener implements View.OnClickListener {

	final SettingsActivity activity;
	final ConfirmDialog dialog;

	UpdateCancelListener(SettingsActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
