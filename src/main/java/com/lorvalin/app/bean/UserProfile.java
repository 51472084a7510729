/*
 * Parses a user's editable profile from JSON: nickname, sex, birthday, hair type and skin type.
 * Each value that is missing, empty or the literal text "null" is replaced by a fixed default.
 */
package com.lorvalin.app.bean;

import android.text.TextUtils;

import com.lorvalin.app.json.JsonObjectWrapper;

public class UserProfile {

	private String nickname;
	private String sex;
	private String birthday;
	private String hair;
	private String skin;

	public String getBirthday() {
		return birthday;
	}

	public String getHair() {
		return hair;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getSkin() {
		return skin;
	}

	/**
	 * The same test runs for each field. A value is kept only when it is non-empty and not the
	 * four-letter text "null", which the JSON layer can give for a JSON null.
	 */
	public UserProfile(JsonObjectWrapper jsonObject) {
		String temTest = jsonObject.optString("nickname", "");
		if (temTest != null && !TextUtils.isEmpty(temTest)
				&& !"null".equals(temTest)) {
			nickname = temTest;
		} else {
			nickname = "";
		}
		temTest = jsonObject.optString("sex", "");
		if (temTest != null && !TextUtils.isEmpty(temTest)
				&& !"null".equals(temTest)) {
			sex = temTest;
		} else {
			// sex falls back to "0", while nickname and birthday fall back to an empty string.
			sex = "0";
		}
		temTest = jsonObject.optString("birthday", "");
		if (temTest != null && !TextUtils.isEmpty(temTest)
				&& !"null".equals(temTest)) {
			birthday = temTest;
		} else {
			birthday = "";
		}
		// hair and skin both fall back to "ALL", whether the key is missing, empty or "null".
		temTest = jsonObject.optString("hair", "ALL");
		if (temTest != null && !TextUtils.isEmpty(temTest.toString())
				&& !"null".equals(temTest.toString())) {
			hair = temTest;
		} else {
			hair = "ALL";
		}
		temTest = jsonObject.optString("skin", "ALL");
		if (temTest != null && !TextUtils.isEmpty(temTest.toString())
				&& !"null".equals(temTest.toString())) {
			skin = temTest;
		} else {
			skin = "ALL";
		}
	}
}
