/*
 * Reads and writes single values in the app's preference store, fetched again from LiziApplication
 * on each call.
 */
package com.lorvalin.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvalin.app.LiziApplication;

/** The app's one preference store, the "liziapp" file that LiziApplication opens. */
public final class SharedPrefs {

	private SharedPrefs() {
	}

	private static SharedPreferences prefs() {
		LiziApplication app = LiziApplication.getInstance();
		SharedPreferences preferences = app.getPreferences();
		// When the application has no preferences object yet, the same "liziapp" file is opened
		// directly.
		return preferences != null ? preferences : app.getSharedPreferences("liziapp", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String fallback) {
		return prefs().getString(key, fallback);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously on the calling thread; its success result is discarded.
		prefs().edit().putString(key, value).commit();
	}

	public static void saveString(String key, String value) {
		putString(key, value);
	}

	public static boolean getBoolean(String key, boolean fallback) {
		return prefs().getBoolean(key, fallback);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}
}
