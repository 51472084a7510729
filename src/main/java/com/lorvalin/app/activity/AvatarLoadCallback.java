package com.lorvalin.app.activity;

import android.graphics.Bitmap;

import com.lorvalin.app.R;
import com.lorvalin.app.util.ImageLoader;

/** Shows the loaded avatar, or the default one when it could not be loaded. */
final class AvatarLoadCallback implements ImageLoader.ImageListener {

	final UserEditActivity activity;

	AvatarLoadCallback(UserEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(boolean success, Bitmap bitmap) {
		// Goes by the bitmap, not by success, so a load that reports success without a bitmap
		// still shows the default avatar.
		if (bitmap != null) {
			activity.avatarView.setImageBitmap(bitmap);
		} else {
			activity.avatarView.setImageResource(R.drawable.touxiang_default);
		}
	}
}
