package com.lorvalin.app.adapter;

import android.view.View;

import com.lorvalin.app.bean.CommentThread;

/** A tap on a comment: the adapter's listener is told which. */
class CommentLayoutClickListener implements View.OnClickListener {

	private final CommentAdapter adapter;
	private final CommentThread info;

	CommentLayoutClickListener(CommentAdapter adapter, CommentThread info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// With no listener set the tap is dropped; otherwise the thread given at construction is
		// passed on.
		if (adapter.listener != null) {
			adapter.listener.onCommentClick(info);
		}
	}
}
