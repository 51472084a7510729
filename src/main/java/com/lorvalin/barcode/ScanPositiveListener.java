package com.lorvalin.barcode;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** A code of the app this version can't read: OK goes on scanning. */
class ScanPositiveListener implements View.OnClickListener {

	private final CaptureActivity activity;
	private final ConfirmDialog dialog;

	ScanPositiveListener(CaptureActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.restartPreview();
	}
}
