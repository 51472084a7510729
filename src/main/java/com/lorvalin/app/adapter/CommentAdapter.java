/*
 * Lists comment threads, each row holding a nested list of its replies. getView reuses rows
 * through a holder kept as the view's tag. A thread whose status is not "OK" shows a fixed
 * deletion notice in place of its content and replies. Otherwise it shows its content and a fresh
 * reply adapter. Every bind attaches three listener objects built from this adapter and the
 * current thread. A CommentActionListener supplied through setListener is kept on the adapter.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.CommentReply;
import com.lorvalin.app.bean.CommentThread;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.views.RoundedImageView;
import com.lorvalin.app.views.ScrollViewWithListView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	/**
	 * getCount calls size on this directly, so it must be non-null before the list asks for rows.
	 */
	private List<CommentThread> comments = null;

	/**
	 * Replaced on every bind that has replies, so it only ever points at the adapter of the most
	 * recently bound thread.
	 */
	private CommentReplyAdapter replyAdapter = null;

	private Context context;

	public CommentAdapter(List<CommentThread> comments, Context context) {
		this.context = context;
		this.comments = comments;
	}

	/**
	 * Keeps the caller's list reference rather than copying it, then asks the list to redraw.
	 */
	public void setComments(List<CommentThread> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with a thread when setComments reorders the list.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// A new row is built only when none is recycled. The avatar's white oval border is
		// therefore set once here and kept across reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_article_comment, null);
			holder = new CommentViewHolder();
			holder.avatar = (RoundedImageView) convertView
					.findViewById(R.id.user_iv);
			
			holder.avatar.setBorderColor(Color.WHITE);
			holder.avatar.setBorderWidth(4f);
			holder.avatar.setOval(true);
			
			holder.username = (TextView) convertView
					.findViewById(R.id.username_tv);
			holder.date = (TextView) convertView.findViewById(R.id.date_tv);
			holder.content = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.loadMoreView = (TextView) convertView
					.findViewById(R.id.loadmore_tv);
			holder.showMoreView = (TextView) convertView
					.findViewById(R.id.show_tv);
			holder.firstReplyLayout = (LinearLayout) convertView.findViewById(R.id.frist_layout);
			holder.replyList = (ScrollViewWithListView) convertView
					.findViewById(R.id.comment_lv);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		final CommentThread info = comments.get(position);

		ImageLoader.load(info.getUserPic(), holder.avatar,R.drawable.touxiang_default);
		holder.username.setText(info.getNickname());
		holder.date.setText(info.getCreatedDate());
		// Both branches set the visibility of the reply list, load-more and show views explicitly.
		// A recycled row would otherwise keep whatever the previous thread left there.
		if (!info.getStatus().equals("OK")) {
			holder.showMoreView.setVisibility(View.VISIBLE);
			holder.loadMoreView.setVisibility(View.GONE);
			holder.replyList.setVisibility(View.GONE);
			String deletedText = "<font color='#FF676C'>该内容已被管理员删除</font>";
			holder.content.setText(Html.fromHtml(deletedText));
		} else {
			holder.replyList.setVisibility(View.VISIBLE);
			// Content is parsed as HTML inside a grey font tag, so any markup in the content is
			// interpreted too.
			String contentHtml = "<font color='#999999'>" + info.getContent()
					+ "</font>";
			holder.content.setText(Html.fromHtml(contentHtml));
			final List<CommentReply> replyInfos = info.getSecondComments();
			// With replies present, load-more shows only when the total is at least 5 and hasMore
			// is true; otherwise the show view appears. For example, a total of 7 with hasMore
			// shows load-more, while a total of 3 shows the show view whatever hasMore says.
			if (replyInfos.size() > 0) {
				if (info.getSecondTotalCount() >= 5) {
					if (info.isHasMore()) {
						holder.loadMoreView.setVisibility(View.VISIBLE);
						holder.showMoreView.setVisibility(View.GONE);
					} else {
						holder.loadMoreView.setVisibility(View.GONE);
						holder.showMoreView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.loadMoreView.setVisibility(View.GONE);
					holder.showMoreView.setVisibility(View.VISIBLE);
				}

				// A new reply adapter is needed because a recycled row's reply list may still hold
				// another thread's replies.
				replyAdapter = new CommentReplyAdapter(replyInfos, context);
				holder.replyList.setAdapter(replyAdapter);

			} else {
				holder.showMoreView.setVisibility(View.VISIBLE);
				holder.loadMoreView.setVisibility(View.GONE);
				holder.replyList.setVisibility(View.GONE);
			}
		}
		
		// Listeners are rebuilt on every bind so they capture this thread, not the one the
		// recycled row showed before.
		holder.firstReplyLayout.setOnClickListener(new CommentLayoutClickListener(this, info));
		holder.replyList.setOnItemClickListener(new ReplyItemClickListener(this, info));
		holder.loadMoreView.setOnClickListener(new LoadMoreClickListener(this, info));
		
		return convertView;
	}
	
	public static class CommentViewHolder {
		public RoundedImageView avatar;
		public TextView username;
		public TextView date;
		public TextView content;
		public TextView loadMoreView;
		public TextView showMoreView;
		public ScrollViewWithListView replyList;
		public LinearLayout firstReplyLayout;
	}

	/**
	 * Callbacks for a tap on a thread, a tap on a reply (given along with an originalCommentId)
	 * and a load-more tap.
	 */
	public interface CommentActionListener {
		void onCommentClick(CommentThread info);

		void onReplyClick(CommentReply info, String originalCommentId);

		void onLoadMoreClick(CommentThread info);
	}

	/**
	 * Stays null until setListener is called.
	 */
	public CommentActionListener listener;

	public void setListener(CommentActionListener listener) {
		this.listener = listener;
	}
}
