/*
 * Shows community articles from a list of Post, one recycled row each: cover, video marker, title,
 * author avatar and name, date, like and favourite counts, and a follow label. Each bind creates
 * one click listener and shares it across the like, favourite, follow, title and cover views. That
 * listener branches on the id of the tapped view and forwards the post's ids to the
 * OnCommunityActionListener. setEnabled(false) turns every tap into a no-op without changing what
 * is drawn, and updateItems, setData and setList all swap the list and redraw.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.Post;
import com.lorvalin.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The community's article list: per article its cover, title, author, date, and like, favourite and follow buttons
 * whose taps go to the action listener (only while the adapter is enabled).
 */
public class CommunityAdapter extends BaseAdapter {

	/** Taps on a row: the article itself, its like and favourite buttons, and following its author. */
	public interface OnCommunityActionListener {
		/**
		 * Receives the row's like TextView together with the article id.
		 */
		void onLikeClick(String articleId, TextView likeView);

		void onFavoriteClick(String articleId, TextView favoriteView);

		void onArticleClick(String articleId);

		/**
		 * Receives the author's user id and the row position, not the article id.
		 */
		void onFocusClick(String userId, int position);

		/**
		 * Reached from the cover, the only view with the shared listener that has none of the
		 * other ids.
		 */
		void openArticleById(String articleId);
	}

	private final Context context;
	/**
	 * The constructor turns a null list into an empty one, so getCount works before any data
	 * arrives.
	 */
	private List<Post> items;
	private OnCommunityActionListener listener;
	/**
	 * While this is false, the shared click listener returns at once; rows are still bound and
	 * drawn as usual.
	 */
	private boolean enabled = true;

	public CommunityAdapter(List<Post> items, Context context) {
		this.items = items == null ? new ArrayList<Post>() : items;
		this.context = context;
	}

	public void setActionListener(OnCommunityActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the same single listener slot as setActionListener, so calling either one replaces
	 * whatever the other set.
	 */
	public void setArticleClickListener(ArticleClickListener listener) {
		setActionListener(listener);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Stores the list reference and calls notifyDataSetChanged so the list view redraws from the
	 * new list.
	 */
	public void updateItems(List<Post> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setData(List<Post> items) {
		updateItems(items);
	}

	public void setList(List<Post> items) {
		updateItems(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Post getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled one is given. Every field and listener below
		// is overwritten on each bind, so nothing from the previous post remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_community_article, parent, false);
		}
		final Post post = items.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.community_item_cover);
		ImageLoader.displayImage(post.getImgUrl(), cover, R.drawable.ic_article_default);
		convertView.findViewById(R.id.community_item_video).setVisibility(post.isVideo() ? View.VISIBLE : View.GONE);
		TextView title = (TextView) convertView.findViewById(R.id.community_item_title);
		title.setText(post.getTitle());
		ImageLoader.displayImage(post.getUserPic(), (ImageView) convertView.findViewById(R.id.community_item_avatar),
				R.drawable.ic_default_avatar);
		((TextView) convertView.findViewById(R.id.community_item_author)).setText(post.getNickname());
		((TextView) convertView.findViewById(R.id.community_item_date)).setText(post.getDateCreated());
		final TextView like = (TextView) convertView.findViewById(R.id.community_item_like);
		like.setText(String.valueOf(post.getGoodNum()));
		like.setSelected(post.isLiked());
		final TextView favorite = (TextView) convertView.findViewById(R.id.community_item_favorite);
		favorite.setText(String.valueOf(post.getFavoriteNum()));
		favorite.setSelected(post.isCollected());
		TextView follow = (TextView) convertView.findViewById(R.id.community_item_follow);
		// setText is given a string resource id here, choosing between the followed and follow
		// labels.
		follow.setText(post.isFollowed() ? R.string.community_followed : R.string.community_follow);
		// A new listener is made on each bind and captures this row's post, position, like view
		// and favourite view. This way a recycled row never reports the post it showed before.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks run at tap time, so a listener set, or a setEnabled call made, after
				// binding still takes effect.
				if (listener == null || !enabled) {
					return;
				}
				int id = v.getId();
				if (id == R.id.community_item_like) {
					listener.onLikeClick(post.getId(), like);
				} else if (id == R.id.community_item_favorite) {
					listener.onFavoriteClick(post.getId(), favorite);
				} else if (id == R.id.community_item_follow) {
					listener.onFocusClick(post.getUserId(), position);
				} else if (id == R.id.community_item_title) {
					listener.onArticleClick(post.getId());
				} else {
					// The cover's taps arrive here.
					listener.openArticleById(post.getId());
				}
			}
		};
		like.setOnClickListener(click);
		favorite.setOnClickListener(click);
		follow.setOnClickListener(click);
		title.setOnClickListener(click);
		cover.setOnClickListener(click);
		return convertView;
	}
}
