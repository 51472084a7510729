package com.lorvalin.app.model;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * One paragraph of an article's body as the editors send it: its type ("TEXT"/"text" or "IMG") and its value, the
 * text itself or the image's address. The screens read the value under several names.
 */
public class ArticleItem {

	private final String type;
	private final String value;

	/**
	 * A missing type or value reads as an empty string. The type is kept in whichever case it was
	 * sent.
	 */
	public ArticleItem(JsonObjectWrapper json) {
		type = json.optString("type", "");
		value = json.optString("value", "");
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getContent() {
		return value;
	}

	public String getText() {
		return value;
	}
}
