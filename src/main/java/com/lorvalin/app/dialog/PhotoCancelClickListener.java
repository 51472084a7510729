/*
 * Cancel button handler: cancels the dialog, firing any cancel listener set on it, then reports
 * type 2 to the photo listener.
 */
package com.lorvalin.app.dialog;

import android.app.Dialog;
import android.view.View;

final class PhotoCancelClickListener implements View.OnClickListener {

	final Dialog dialog;

	final PhotoSelectDialog.OnPhotoSelectListener listener;

	PhotoCancelClickListener(Dialog dialog, PhotoSelectDialog.OnPhotoSelectListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		this.dialog.cancel();
		this.listener.onPhotoSelected(2);
	}
}
