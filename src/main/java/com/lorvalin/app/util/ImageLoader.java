package com.lorvalin.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lorvalin.app.LiziApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The app's one way to load pictures, over the image loader LiziApplication sets up. A default
 * drawable (-1 for none) shows while loading and when the URL is empty or fails; pictures are
 * cached in memory and on disk.
 */
public final class ImageLoader {

	/** Told once when a load ends: success with the bitmap, or failure. */
	public interface ImageListener {
		void onLoaded(boolean success, Bitmap bitmap);
	}

	private ImageLoader() {
	}

	public static com.nostra13.universalimageloader.core.ImageLoader getInstance() {
		// The library singleton needs the setup LiziApplication does before any display call.
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	public static com.nostra13.universalimageloader.core.ImageLoader getLoader() {
		return getInstance();
	}

	public static void display(String url, ImageView view, int defaultRes, ImageListener listener) {
		// The view shows defaultRes through the options. The listener gets no fallback bitmap here
		// (failRes -1).
		getInstance().displayImage(url, view, options(defaultRes), wrap(listener, -1));
	}

	public static void display(String url, ImageView view, int defaultRes) {
		display(url, view, defaultRes, null);
	}

	public static void displayImage(String url, ImageView view, int defaultRes, ImageListener listener) {
		display(url, view, defaultRes, listener);
	}

	public static void displayImage(String url, ImageView view, int defaultRes) {
		display(url, view, defaultRes, null);
	}

	public static void displayImage(String url, ImageView view, DisplayImageOptions options, ImageListener listener) {
		// The caller's options are used as given, with no default drawable added.
		getInstance().displayImage(url, view, options, wrap(listener, -1));
	}

	public static void load(String url, ImageView view, int defaultRes, ImageListener listener) {
		display(url, view, defaultRes, listener);
	}

	public static void load(String url, ImageView view, int defaultRes) {
		display(url, view, defaultRes, null);
	}

	public static void loadImage(String url, ImageView view, int defaultRes) {
		display(url, view, defaultRes, null);
	}

	/** Loads a bitmap for no view; on failure the listener gets the defaultRes drawable decoded. */
	public static void loadImage(String url, int defaultRes, ImageListener listener) {
		// There is no view to show a placeholder, so the default reaches the caller through the
		// listener instead.
		getInstance().loadImage(url, options(-1), wrap(listener, defaultRes));
	}

	private static DisplayImageOptions options(int defaultRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		// Resource ids are positive, so -1 or 0 means no placeholder at all.
		if (defaultRes > 0) {
			builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
		}
		return builder.build();
	}

	private static ImageLoadingListener wrap(final ImageListener listener, final int failRes) {
		if (listener == null) {
			return null;
		}
		return new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
				// A load that completes without a bitmap is reported as a failure.
				listener.onLoaded(bitmap != null, bitmap);
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason reason) {
				// The fallback is decoded again on every failure. A cancelled load calls neither
				// method, so the listener then hears nothing.
				listener.onLoaded(false, failRes > 0
						? BitmapFactory.decodeResource(LiziApplication.getInstance().getResources(), failRes) : null);
			}
		};
	}
}
