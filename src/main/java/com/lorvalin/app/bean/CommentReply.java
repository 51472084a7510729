/*
 * Holds one reply under a comment thread as plain strings, filled either field by field or from a
 * JSON object. The JSON constructor maps server keys onto fields whose names differ from them, and
 * it stores an empty string for every key that is missing. CommentThread builds one of these for
 * each element of its "second" array.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class CommentReply {

	/**
	 * Stores every argument as given, with no defaulting or checks, so null arguments stay null.
	 */
	public CommentReply(String id, String nickname, String parentCommentId,
			String fromUser, String toUser, String content, String category,
			String status, String createdDate) {
		super();
		this.id = id;
		this.nickname = nickname;
		this.parentCommentId = parentCommentId;
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.content = content;
		this.category = category;
		this.status = status;
		this.createdDate = createdDate;
	}

	private String id;
	private String nickname;
	private String parentCommentId;
	private String fromUser;
	private String toUser;
	private String content;
	private String category;
	private String status;
	private String createdDate;

	public String getId() {
		return id;
	}

	public String getFromUser() {
		return fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The server keys differ from the field names: parentCommentId comes from "fatherCommentId",
	 * fromUser from "from", content from "comment" and createdDate from "dateCreated". The date is
	 * kept raw here, unlike CommentThread, which formats its own date.
	 */
	public CommentReply(JsonObjectWrapper jsonObject) {
		this.id = jsonObject.optString("id", "");
		this.nickname = jsonObject.optString("nickname", "");
		this.parentCommentId = jsonObject.optString("fatherCommentId", "");
		this.fromUser = jsonObject.optString("from", "");
		this.toUser = jsonObject.optString("to", "");
		this.content = jsonObject.optString("comment", "");
		this.category = jsonObject.optString("category", "");
		this.status = jsonObject.optString("status", "");
		this.createdDate = jsonObject.optString("dateCreated", "");
	}

}
