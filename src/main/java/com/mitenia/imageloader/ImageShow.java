/*
 * Shows an image in an ImageView through one shared instance. A path starting with "/" is decoded
 * from local storage immediately. Anything else is loaded through ImageLoad: the stub shows first
 * and the callback fills the view later. The view's tag holds the address last requested for it,
 * so a late result for a reused view is dropped.
 */
package com.mitenia.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mitenia.utils.BitmapUtil;

/** 在 ImageView 中显示本地路径或网络地址的图片：先显示占位图，失败时显示出错图 */
public class ImageShow {
	private static ImageShow imageShow = null;
	private final ImageLoad imageLoad = new ImageLoad();

	public static ImageShow getInstance(Context context) {
		if (imageShow == null) {
			imageShow = new ImageShow();
		}
		return imageShow;
	}

	public void DisplayImage(String url, final ImageView imageView, int stubId, final int errorId) {
		// A leading slash marks a local file. Local files skip both the stub and the loader.
		if (url.startsWith("/")) {
			imageView.setTag(url);
			Bitmap bitmap = BitmapUtil.loadBitmapFromSDCard(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(errorId);
			}
			return;
		}
		// The tag must be set before the load starts, so the callback can compare against it.
		imageView.setTag(url);
		imageView.setImageResource(stubId);
		final String tag = url;
		Drawable cached = imageLoad.loadDrawable(url, new ImageCallback() {
			public void imageLoaded(Drawable drawable) {
				// 行被复用后不再显示旧的图片
				if (!tag.equals(imageView.getTag())) {
					return;
				}
				if (drawable != null) {
					imageView.setImageDrawable(drawable);
				} else {
					imageView.setImageResource(errorId);
				}
			}
		});
		// A non-null return from loadDrawable replaces the stub right away.
		if (cached != null) {
			imageView.setImageDrawable(cached);
		}
	}
}
