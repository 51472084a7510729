/*
 * Runs on the main looper once the album screen's photo read has stored imageList. It hides the
 * loading indicator, then builds the grid adapter from that list and sets the adapter as both the
 * grid's adapter and its item-click listener.
 */
package com.lorvalin.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.PhotoGridAdapter;

/** Shows the read photos in the album screen's grid, to pick from. */
final class PhotoHandler extends Handler {

	final MyPhotoActivity activity;

	PhotoHandler(MyPhotoActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		activity.hideLoading();
		// The screen may be closing or its grid may not be set yet; the loading indicator is
		// hidden either way.
		if (activity.isFinishing() || activity.gridView == null) {
			return;
		}
		activity.adapter = new PhotoGridAdapter(activity, activity.imageList, activity.imageCount, activity.uploadButton,
				R.string.my_photo_btn_text, activity);
		activity.gridView.setAdapter(activity.adapter);
		activity.gridView.setOnItemClickListener(activity.adapter);
	}
}
