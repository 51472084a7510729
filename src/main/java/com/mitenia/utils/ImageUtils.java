package com.mitenia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageUtils {
	/** 只读出图片尺寸的解码选项 */
	public static BitmapFactory.Options getOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds only: decodeFile returns null and fills just outWidth and outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/** 按不超过 width x height 缩小解码本地图片 */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options, int width, int height)
			throws FileNotFoundException {
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		// options must come from getOptions so outWidth and outHeight are set; with them at 0 the
		// sample size stays 1.
		options.inSampleSize = BitmapUtil.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
