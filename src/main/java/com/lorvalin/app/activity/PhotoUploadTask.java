package com.lorvalin.app.activity;

/** Reads the phone's photos for the album screen off the main thread; the handler then shows them. */
final class PhotoUploadTask implements Runnable {

	final MyPhotoActivity activity;

	PhotoUploadTask(MyPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The same query the picker uses; the list is set before the message so the handler finds
		// it.
		activity.imageList = PhotoLoader.query(activity);
		activity.handler.sendEmptyMessage(0);
	}
}
