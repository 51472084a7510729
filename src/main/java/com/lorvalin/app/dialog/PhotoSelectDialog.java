/*
 * Builds and shows a bottom sheet with album, camera and cancel options. Each option's listener
 * cancels the dialog and passes its type to the caller's OnPhotoSelectListener. The optional
 * cancel listener runs on any cancel, including taps on those three buttons and touches outside
 * the sheet.
 */
package com.lorvalin.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;

public final class PhotoSelectDialog {

	public interface OnPhotoSelectListener {
		// type = 1, camera, type = 0 ,system album
		public void onPhotoSelected(int type);
	}

	/**
	 * clickListener is stored unchecked and called on every button tap, so it must not be null;
	 * the dialog is already showing when it is returned.
	 */
	public static final Dialog showPhotoDialog(Context context,
			OnPhotoSelectListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context, R.style.DialogAniBottom);

		LinearLayout contentView = (LinearLayout) View.inflate(context,
				R.layout.dialog_select_photo, null);
		contentView.setMinimumWidth(10000);

		((TextView) contentView.findViewById(R.id.local_photo_album))
				.setOnClickListener(new PhotoAlbumClickListener(dialog,
						clickListener));
		( (TextView) contentView.findViewById(R.id.use_camera))
				.setOnClickListener(new PhotoCameraClickListener(dialog,
						clickListener));
		( (TextView) contentView.findViewById(R.id.cancel))
				.setOnClickListener(new PhotoCancelClickListener(dialog,
						clickListener));

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		wl.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(wl);

		// Touching outside cancels the dialog without calling clickListener.
		dialog.setCanceledOnTouchOutside(true);

		if (null != cancelListener) {
			dialog.setOnCancelListener(cancelListener);
		}

		dialog.setContentView(contentView);
		dialog.show();
		return dialog;
	}

}
