/*
 * Closes the confirm dialog and makes no request, so the privilege list stays as it is.
 */
package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** "No": the gift is not received. */
final class PrivilegeDialogCancelListener implements View.OnClickListener {

	final MyPrivilegeActivity activity;
	final ConfirmDialog dialog;

	/**
	 * Each dialog gets its own listener, bound to that dialog.
	 */
	PrivilegeDialogCancelListener(MyPrivilegeActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
