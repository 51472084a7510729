package com.lorvalin.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Pictures: scaled decoding, the compressed copies sent as uploads, saving and downloading. */
public final class BitmapUtils {

	/**
	 * Upload copies are decoded so their longer side is about 1280 px at most.
	 */
	private static final int UPLOAD_MAX_SIDE = 1280;

	private BitmapUtils() {
	}

	/** A new picture name inside the "Lizi" folder that the edit screens delete once an article is saved. */
	public static String createFileName() {
		// Relative path "Lizi/<millis>.jpg". Two calls in the same millisecond give the same name.
		return "Lizi" + File.separator + System.currentTimeMillis() + ".jpg";
	}

	public static String newImageFileName() {
		return createFileName();
	}

	public static String getFileName(String path) {
		return StorageUtils.getFileName(path);
	}

	/** Decodes the picture at path scaled down by powers of two until its longer side is at most maxSide; null if unreadable. */
	public static Bitmap decodeBitmap(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// When the file can't be read, both sizes are -1. The loop then doesn't run, and the
		// second decode gives null.
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// For a 4000 px side and maxSide 1280: 4000, 2000, 1000, so inSampleSize is 4 and the
		// result is about 1000 px. A negative maxSide never ends the doubling.
		while (side / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap createThumbnail(String path, int maxSide) {
		return decodeBitmap(path, maxSide);
	}

	public static Bitmap loadThumbnail(String path, int maxSide) {
		return decodeBitmap(path, maxSide);
	}

	/** The upload copy of the picture at path, scaled and JPEG-compressed into the cache; the original if it can't be read. */
	public static File compressImage(Context context, String path, String fileName) {
		Bitmap bitmap = decodeBitmap(path, UPLOAD_MAX_SIDE);
		if (bitmap == null) {
			// A file that can't be decoded is uploaded as it is.
			return new File(path);
		}
		// The same fileName overwrites an earlier copy in cache/upload.
		File file = new File(uploadDir(context), fileName);
		try {
			saveBitmap(bitmap, file);
			return file;
		} catch (IOException e) {
			// On a write failure the original goes up instead. A partly written copy may stay
			// until clearCache.
			return new File(path);
		}
	}

	public static File createUploadFile(Context context, String path, String fileName) {
		return compressImage(context, path, fileName);
	}

	public static File getCacheFile(Context context, String path, String fileName) {
		return compressImage(context, path, fileName);
	}

	/** Deletes the upload copies. */
	public static void clearCache(Context context) {
		StorageUtils.deleteDirectory(uploadDir(context));
	}

	public static void releaseCache(Context context) {
		clearCache(context);
	}

	public static void clearTempFiles(Context context) {
		clearCache(context);
	}

	public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		// The mkdirs result is ignored. A folder that can't be made shows up as the stream's
		// IOException.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// JPEG quality 85 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		}
	}

	public static boolean download(String url, File file) {
		return StorageUtils.downloadFile(url, file.getPath()) != null;
	}

	/** The picture an ImageView shows, or the defaultRes drawable while it shows none. */
	public static Bitmap getViewBitmap(Context context, ImageView view, int defaultRes) {
		Drawable drawable = view.getDrawable();
		// Any other drawable, or none at all, falls back to decoding defaultRes.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return BitmapFactory.decodeResource(context.getResources(), defaultRes);
	}

	public static Bitmap getImageBitmap(Context context, ImageView view, int defaultRes) {
		return getViewBitmap(context, view, defaultRes);
	}

	public static Bitmap getBitmap(Context context, ImageView view, int defaultRes) {
		return getViewBitmap(context, view, defaultRes);
	}

	public static Bitmap copyBitmap(Bitmap bitmap) {
		// An immutable ARGB_8888 copy, separate from the source's pixels.
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	private static File uploadDir(Context context) {
		return new File(context.getCacheDir(), "upload");
	}
}
