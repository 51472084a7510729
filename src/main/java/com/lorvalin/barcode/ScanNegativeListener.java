package com.lorvalin.barcode;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** A scan of the app's download page: OK closes the scanner, the app being there already. */
class ScanNegativeListener implements View.OnClickListener {

	private final CaptureActivity activity;
	private final ConfirmDialog dialog;

	ScanNegativeListener(CaptureActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
