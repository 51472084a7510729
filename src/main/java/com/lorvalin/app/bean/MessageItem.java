package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * A community message to the user: who did what (type FOCUS, GOOD, FAVORITE or COMMENT), on which article, with the
 * comment's text as summary, and when.
 */
public class MessageItem {

	private final String name, avatarUrl, type, summary, time, articleId;

	public MessageItem(JsonObjectWrapper json) {
		name = json.optString("nickname", "");
		avatarUrl = json.optString("userPic", "");
		type = json.optString("type", "");
		summary = json.optString("summary", "");
		// The answer's dateCreated text as sent, not parsed.
		time = json.optString("dateCreated", "");
		articleId = json.optString("articleId", "");
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getType() {
		return type;
	}

	/**
	 * The same value as getType: FOCUS, GOOD, FAVORITE or COMMENT.
	 */
	public String getAction() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public String getTime() {
		return time;
	}

	public String getArticleId() {
		return articleId;
	}
}
