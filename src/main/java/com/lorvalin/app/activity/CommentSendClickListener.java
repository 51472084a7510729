package com.lorvalin.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;

/**
 * Sends the comment typed in the article's comment box: an empty one is refused; a guest logs in first (request
 * 400), after which the kept text (targetId) is posted.
 */
class CommentSendClickListener implements View.OnClickListener {
	final LiziArticleDetailActivity activity;

	CommentSendClickListener(LiziArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		send(activity);
	}

	/**
	 * Shared by the send button and the keyboard's send key.
	 */
	static void send(LiziArticleDetailActivity activity) {
		String text = activity.commentInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			activity.showToast(R.string.comment_empty);
			return;
		}
		// The text is kept before the login check so it survives the trip to the login screen
		// (request 400).
		activity.targetId = text;
		// An empty saved token means the user is a guest.
		if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("is_need_result", true);
			activity.startActivityForResult(intent, 400);
		} else {
			activity.postComment(activity.mainCommentId, text, activity.replyToName);
		}
	}
}
