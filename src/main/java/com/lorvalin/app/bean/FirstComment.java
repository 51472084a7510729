package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** The newest comment of a goods and how many it has (item/firstComment). */
public class FirstComment {

	private final int totalCount;
	private final Comment comment;

	public FirstComment(JsonObjectWrapper json) {
		totalCount = json.optInt("totalCount");
		// Read only when totalCount is above 0; otherwise null even if the answer holds a comment.
		comment = totalCount > 0 ? new Comment(json.getSafeJSONObject("comment")) : null;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/** Null when the goods has no comment. */
	public Comment getComment() {
		return comment;
	}
}
