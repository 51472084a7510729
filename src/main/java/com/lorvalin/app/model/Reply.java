package com.lorvalin.app.model;

import com.lorvalin.app.bean.CommentReply;
import com.lorvalin.app.json.JsonObjectWrapper;

/** A reply under a comment of an article, with the name of the user who wrote it. */
public class Reply extends CommentReply {

	private final String userName;

	public Reply(JsonObjectWrapper json) {
		super(json);
		// A missing nickname gives an empty name, never null.
		userName = json.optString("nickname", "");
	}

	public Reply(String id, String nickname, String parentCommentId, String fromUser, String toUser, String content,
			String category, String status, String createdDate) {
		super(id, nickname, parentCommentId, fromUser, toUser, content, category, status, createdDate);
		// The same value the parent receives as nickname.
		userName = nickname;
	}

	public String getUserName() {
		return userName;
	}
}
