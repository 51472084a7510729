/*
 * Camera button handler: cancels the dialog, which also fires any cancel listener set on it, then
 * reports type 1 to the photo listener.
 */
package com.lorvalin.app.dialog;

import android.app.Dialog;
import android.view.View;

final class PhotoCameraClickListener implements View.OnClickListener {

	final Dialog dialog;

	final PhotoSelectDialog.OnPhotoSelectListener listener;

	PhotoCameraClickListener(Dialog dialog, PhotoSelectDialog.OnPhotoSelectListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		this.dialog.cancel();
		this.listener.onPhotoSelected(1);
	}
}
