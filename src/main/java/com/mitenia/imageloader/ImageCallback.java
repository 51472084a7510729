package com.mitenia.imageloader;

import android.graphics.drawable.Drawable;

/** 图片加载完成；加载失败时 drawable 为 null */
public interface ImageCallback {
	/**
	 * When delivered through ImageLoadHandler this runs on the main thread.
	 */
	void imageLoaded(Drawable drawable);
}
