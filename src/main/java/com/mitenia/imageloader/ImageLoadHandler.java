/*
 * Hands the Drawable carried in a message's obj to the callback on the main looper, so the image
 * reaches views on the UI thread.
 */
package com.mitenia.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 在主线程把 ImageLoad 加载到的图片交给回调 */
class ImageLoadHandler extends Handler {
	private final ImageCallback callback;

	ImageLoadHandler(ImageLoad loader, ImageCallback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		callback.imageLoaded((Drawable) msg.obj);
	}
}
