package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.R;

/** Adds the typed text to the conversation as the user's reply and sends it. */
final class FeedbackSendClickListener implements View.OnClickListener {

	final FeedBackActivity activity;

	FeedbackSendClickListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String content = activity.contentEdit.getText().toString().trim();
		// Text that is only spaces counts as empty once trimmed.
		if (content.length() == 0) {
			activity.showToast(R.string.me_feedback_empty);
			return;
		}
		// The box is cleared and the list redrawn before the sync, so the reply shows at once.
		activity.contentEdit.setText("");
		activity.conversation.addUserReply(content);
		activity.adapter.notifyDataSetChanged();
		activity.syncConversation();
	}
}
