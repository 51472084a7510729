/*
 * Dismisses the WeChat confirm dialog on cancel, so nothing is placed on the clipboard.
 */
package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** The WeChat copy is called off. */
class KeFuCancelListener implements View.OnClickListener {
	final KeFuActivity activity;
	final ConfirmDialog dialog;

	KeFuCancelListener(KeFuActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
