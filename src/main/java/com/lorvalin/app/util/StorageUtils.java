package com.lorvalin.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/** The app's folders and files on the device. */
public final class StorageUtils {

	private StorageUtils() {
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasSdCard() {
		return isSdCardAvailable();
	}

	public static boolean isStorageAvailable() {
		return isSdCardAvailable();
	}

	/** The app's picture folder on external storage (internal storage without one), made when missing. */
	public static File getImageDir(Context context) {
		// Null while external storage is not mounted.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "images");
		}
		// The result is not checked; mkdirs also returns false when the folder already exists.
		dir.mkdirs();
		return dir;
	}

	public static File getPhotoDir(Context context) {
		return getImageDir(context);
	}

	public static File getStorageDir(Context context) {
		return getImageDir(context);
	}

	/** The last segment of a path or URL, null when it has none. */
	public static String getFileName(String path) {
		// "a/b.jpg" gives "b.jpg". Text with no slash is returned whole. A trailing slash leaves
		// nothing, so it gives null.
		String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
		return name.isEmpty() ? null : name;
	}

	/**
	 * Children go first because a folder must be empty to be deleted. Failed deletes are not
	 * reported.
	 */
	public static void deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		dir.delete();
	}

	/** The size of everything under dir, e.g. "1.25MB"; empty when it holds nothing. */
	public static String formatDirSize(File dir) {
		long size = sizeOf(dir);
		if (size == 0) {
			return "";
		}
		if (size < 1024) {
			return size + "B";
		}
		// Locale.US keeps the decimal point a dot: 1536 bytes gives "1.50KB". Anything from 1MB
		// up, even past 1GB, is in MB.
		return size < 1024 * 1024 ? String.format(Locale.US, "%.2fKB", size / 1024.0)
				: String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file, which then counts its own length.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	/** Fetches url into the file at path; null when the download fails. Not on the main thread. */
	public static File downloadFile(String url, String path) {
		File file = new File(path);
		// The path must have a parent folder; it is made when missing.
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Both streams close before the connection is disconnected. HttpURLConnection throws
			// IOException here for error status codes.
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			return file;
		} catch (IOException e) {
			// A partly written file is removed, so no truncated download stays behind.
			file.delete();
			return null;
		}
	}
}
