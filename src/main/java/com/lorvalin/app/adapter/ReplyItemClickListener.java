package com.lorvalin.app.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.lorvalin.app.bean.CommentThread;

/** A tap on a reply of a comment: the adapter's listener is told the reply and its comment's id. */
class ReplyItemClickListener implements AdapterView.OnItemClickListener {

	private final CommentAdapter adapter;
	private final CommentThread info;

	ReplyItemClickListener(CommentAdapter adapter, CommentThread info) {
		this.adapter = adapter;
		this.info = info;
	}

	/**
	 * position indexes getSecondComments() directly, so the reply list must show those replies in
	 * that order, with no header rows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter.listener != null) {
			adapter.listener.onReplyClick(info.getSecondComments().get(position), info.getCommentId());
		}
	}
}
