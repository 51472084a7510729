/*
 * Finishes the scanner activity it was given on any click of the view it is attached to.
 */
package com.lorvalin.barcode;

import android.view.View;

/** The scanner's back arrow closes it. */
class ScanButtonListener implements View.OnClickListener {

	private final CaptureActivity activity;

	ScanButtonListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
