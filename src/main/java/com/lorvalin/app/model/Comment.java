package com.lorvalin.app.model;

import com.lorvalin.app.bean.CommentReply;
import com.lorvalin.app.bean.CommentThread;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.List;

/**
 * A comment thread of an article as its detail screen pages it: the thread, its replies as {@link Reply}, and the
 * offset of the next page of replies (the replies already held).
 */
public class Comment extends CommentThread {

	private int offset;

	public Comment(JsonObjectWrapper json) {
		super(json);
		// This replaces what CommentThread parsed with Reply objects from "second". clear and add
		// act on the list getSecondComments returns, so that list must be the thread's own mutable
		// one.
		List<CommentReply> replies = getSecondComments();
		replies.clear();
		SafeJsonArray second = json.getSafeJSONArray("second");
		for (int i = 0; i < second.length(); i++) {
			replies.add(new Reply(second.getSafeJSONObject(i)));
		}
		// The next page starts after the replies already held: 3 items in "second" give offset 3.
		offset = replies.size();
	}

	public Comment(String commentId, String nickname, String userPic, String fromUser, String toUser, String content,
			String category, String status, String createdDate, int secondTotalCount, int pageIndex, int pageSize,
			boolean hasMore, List<CommentReply> secondComments) {
		super(commentId, nickname, userPic, fromUser, toUser, content, category, status, createdDate, secondTotalCount,
				pageIndex, pageSize, hasMore, secondComments);
		// secondComments must not be null.
		offset = secondComments.size();
	}

	public String getId() {
		return getCommentId();
	}

	public String getUserName() {
		return getNickname();
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getPage() {
		return getPageIndex();
	}

	public void setPage(int page) {
		setPageIndex(page);
	}

	public List<CommentReply> getReplies() {
		return getSecondComments();
	}
}
