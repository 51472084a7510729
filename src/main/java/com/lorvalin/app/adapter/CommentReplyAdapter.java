/*
 * Lists the replies under one comment as plain text rows, one CommentReply each, reusing a
 * recycled row when the list gives one. Because a row may be reused, each getView call rewrites
 * the whole text of the row.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.CommentReply;

import java.util.List;

/** The replies under a comment, each as "from to to: content". */
public class CommentReplyAdapter extends BaseAdapter {

	private final List<CommentReply> replies;
	private final Context context;

	public CommentReplyAdapter(List<CommentReply> replies, Context context) {
		this.replies = replies;
		this.context = context;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is cast straight to TextView, so the root of the item_comment_reply
		// layout must be a TextView.
		TextView view = convertView != null ? (TextView) convertView
				: (TextView) LayoutInflater.from(context).inflate(R.layout.item_comment_reply, parent, false);
		CommentReply reply = replies.get(position);
		String to = reply.getToUser();
		// The arrow and the recipient are left out when toUser is null or empty. For example, from
		// "A", to "" and content "ok" gives "A: ok", while to "B" gives "A → B: ok".
		view.setText(reply.getFromUser() + (to == null || to.length() == 0 ? "" : " → " + to) + ": " + reply.getContent());
		return view;
	}
}
