/*
 * Bound to the main looper, so whichever thread sends the message, handleMessage runs on the UI
 * thread. There it builds the photo adapter over the activity's items and attaches it to the grid
 * as both adapter and item click listener. The message's content is ignored.
 */
package com.lorvalin.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.PhotoAdapter;

/** Shows the photos the loader read in the grid, to pick from. */
final class UploadResultHandler extends Handler {

	final PhotoPickActivity activity;

	UploadResultHandler(PhotoPickActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// If the picker is closing or its grid is not set, the message is dropped and no adapter
		// is built.
		if (activity.isFinishing() || activity.photoGrid == null) {
			return;
		}
		activity.photoAdapter = new PhotoAdapter(activity, activity.photoItems, activity.maxSize, activity.sendButton,
				R.string.com_photo_send, activity);
		activity.photoGrid.setAdapter(activity.photoAdapter);
		activity.photoGrid.setOnItemClickListener(activity.photoAdapter);
	}
}
