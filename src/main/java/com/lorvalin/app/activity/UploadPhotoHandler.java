package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The photo slots' work after the tap: 0 picks from the album (as many as slots are free), 1 deletes
 * the named photo on the server, 2 takes one with the camera.
 */
final class UploadPhotoHandler extends Handler {

	final BaseUploadPhotoActivity activity;

	UploadPhotoHandler(BaseUploadPhotoActivity activity) {
		// Bound to the main looper, so the work runs on the UI thread whichever thread sends the
		// message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// At most 5 photos; the picker may take only the free slots, e.g. 2 uploaded leave 3.
			// The result comes back under request code 100.
			activity.startActivityForResult(new Intent(activity, PhotoPickActivity.class).putExtra("size",
					5 - activity.uploadedFileNames.size()), 100);
			break;
		case 1:
			// msg.obj must hold the photo's name as a String.
			activity.deleteSlotPhoto((String) msg.obj);
			break;
		case 2:
			activity.takeSlotPhoto();
			break;
		}
	}
}
