package com.lorvalin.app.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's send key in the article's comment box sends the comment. */
class CommentEditorActionListener implements TextView.OnEditorActionListener {
	final LiziArticleDetailActivity activity;

	CommentEditorActionListener(LiziArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only the send action is consumed. Returning false for any other action leaves it to the
		// keyboard's default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			CommentSendClickListener.send(activity);
			return true;
		}
		return false;
	}
}
