/*
 * Reads one row of the experts' list from JSON. The identity fields and article count are fixed at
 * construction, while the fan count and follow flag have setters, so a follow change can update
 * the row in place.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** An expert in the experts' list: who, how many articles and fans, and whether the user follows them. */
public class DrItem {

	private final String userId, name, avatarUrl;
	private final int postCount;
	/**
	 * Not final, unlike postCount, so it can be changed together with focused without reloading
	 * the list.
	 */
	private int fansCount;
	private boolean focused;

	public DrItem(JsonObjectWrapper json) {
		userId = json.optString("userId", "");
		// The JSON keys differ from the field names: nickname, userPic, articleNum and fansNum
		// feed name, avatarUrl, postCount and fansCount.
		name = json.optString("nickname", "");
		avatarUrl = json.optString("userPic", "");
		postCount = json.optInt("articleNum", 0);
		fansCount = json.optInt("fansNum", 0);
		focused = json.optBoolean("focus", false);
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getPostCount() {
		return postCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}
}
