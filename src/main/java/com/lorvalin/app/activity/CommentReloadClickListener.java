package com.lorvalin.app.activity;

import android.view.View;

/** A tap on the comments' notice asks for the comments again when they failed to load. */
class CommentReloadClickListener implements View.OnClickListener {
	final LiziArticleDetailActivity activity;
	final boolean reload;

	CommentReloadClickListener(LiziArticleDetailActivity activity, boolean reload) {
		this.activity = activity;
		this.reload = reload;
	}

	@Override
	public void onClick(View v) {
		// With reload false the tap does nothing. Otherwise loadMore asks for the comments again.
		if (reload) {
			activity.loadMore();
		}
	}
}
