package com.lorvalin.barcode;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** A code that is not the app's was copied: OK closes the scanner. */
class ClipboardDialogListener implements View.OnClickListener {

	private final CaptureActivity activity;
	private final ConfirmDialog dialog;

	ClipboardDialogListener(CaptureActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
