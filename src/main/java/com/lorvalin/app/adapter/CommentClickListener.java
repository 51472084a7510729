package com.lorvalin.app.adapter;

import com.lorvalin.app.bean.CommentReply;
import com.lorvalin.app.bean.CommentThread;
import com.lorvalin.app.model.Comment;
import com.lorvalin.app.model.Reply;

/** The article detail's name for the taps of a {@link CommentAdapter}: its threads are Comments, its replies Replies. */
public interface CommentClickListener extends CommentAdapter.CommentActionListener {

	void onReplyToComment(Comment comment);

	void onReplyToReply(Reply reply, String mainCommentId);

	void loadSecondComments(Comment comment);

	/**
	 * The casts need the adapter's threads to be Comments and its replies Replies; any other type
	 * throws ClassCastException.
	 */
	@Override
	default void onCommentClick(CommentThread info) {
		onReplyToComment((Comment) info);
	}

	@Override
	default void onReplyClick(CommentReply info, String originalCommentId) {
		// The original comment's id is passed as the main comment id.
		onReplyToReply((Reply) info, originalCommentId);
	}

	@Override
	default void onLoadMoreClick(CommentThread info) {
		loadSecondComments((Comment) info);
	}
}
