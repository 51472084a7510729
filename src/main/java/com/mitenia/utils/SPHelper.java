package com.mitenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 以字符串存取某个 SharedPreferences 文件中的值 */
public class SPHelper {
	private final SharedPreferences sp;

	private SPHelper(SharedPreferences sp) {
		this.sp = sp;
	}

	public static SPHelper getInstance(Context context, String name) {
		// A new wrapper each call; the same name always reaches the same preferences file.
		return new SPHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	/** 未存过时为 null */
	public String getValue(String key) {
		return sp.getString(key, null);
	}

	public void putValue(String key, String value) {
		// commit writes synchronously, so the value is stored before putValue returns.
		sp.edit().putString(key, value).commit();
	}
}
