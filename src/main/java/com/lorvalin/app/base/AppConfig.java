package com.lorvalin.app.base;

import android.text.TextUtils;

/** Fixed settings of the app: the default server and the request signature's parts. */
public final class AppConfig {

	/** The default base URL; the environment screen stores another under "http_url_methon". */
	public static final String BASE_URL = "https://api.store.example/0.7/";
	public static final String DEFAULT_URL = BASE_URL;
	/**
	 * baseUrl is the only one that can change at run time; BASE_URL and DEFAULT_URL keep the
	 * default.
	 */
	public static String baseUrl = BASE_URL;

	public static final String signPrefix = "lizi";
	public static final String signSuffix = "app";

	private AppConfig() {
	}

	/** An 11-digit mainland mobile number, starting with 1. */
	public static boolean isMobileNumber(String number) {
		// Null or empty gives false. "13800138000" passes; "+8613800138000" and "23800138000" do
		// not, since the whole string must match.
		return !TextUtils.isEmpty(number) && number.matches("1\\d{10}");
	}
}
