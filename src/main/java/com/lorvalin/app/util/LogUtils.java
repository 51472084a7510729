/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.lorvalin.app.util;

import android.util.Log;

public final class LogUtils {

	private LogUtils() {
	}

	public static void log(String message) {
		Log.d("LiziApp", message);
	}
}
