/*
 * Holds an expert application as the user filled it in. Each field is read once from JSON, with an
 * empty string as the fallback when its key is absent.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** An application to become an expert, as the user filled it in. */
public class DrInfo {

	/**
	 * All nine fields are final and set only in the constructor, so an instance is a read-only
	 * snapshot; a changed application needs a new object built from fresh JSON.
	 */
	private final String name, nickname, idCode, mobile, weixin, weibo, qq, otherPlatform, reason;

	public DrInfo(JsonObjectWrapper json) {
		name = json.optString("name", "");
		nickname = json.optString("nickname", "");
		idCode = json.optString("idCode", "");
		mobile = json.optString("mobile", "");
		weixin = json.optString("weixin", "");
		weibo = json.optString("weibo", "");
		qq = json.optString("qq", "");
		otherPlatform = json.optString("otherPlatform", "");
		reason = json.optString("reason", "");
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIdCode() {
		return idCode;
	}

	public String getMobile() {
		return mobile;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getWeibo() {
		return weibo;
	}

	public String getQq() {
		return qq;
	}

	public String getOtherPlatform() {
		return otherPlatform;
	}

	public String getReason() {
		return reason;
	}
}
