package com.lorvalin.app.adapter;

import android.view.View;

import com.lorvalin.app.bean.CommentThread;

/** A tap on "more replies" of a comment: the adapter's listener is told which. */
class LoadMoreClickListener implements View.OnClickListener {

	private final CommentAdapter adapter;
	private final CommentThread info;

	LoadMoreClickListener(CommentAdapter adapter, CommentThread info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// The adapter's listener is read at tap time, so one set later still applies. With none,
		// the tap is ignored.
		if (adapter.listener != null) {
			adapter.listener.onLoadMoreClick(info);
		}
	}
}
