package com.lorvalin.barcode;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;

/** Without a camera the scanner can do nothing: the dialog's OK closes it. */
class CameraErrorListener implements View.OnClickListener {

	private final CaptureActivity activity;
	private final ConfirmDialog dialog;

	CameraErrorListener(CaptureActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
