/*
 * Shows the user's favourite articles in the base fragment's paged pull-to-refresh list. Each row
 * reuses the community article layout with its follow control hidden. The favourite count's click
 * goes to ArticleFavoriteClickListener with the row's Post. onFavoriteItemClick toggles the
 * favourite on the server and updates the row from the answer.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziArticleDetailActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.Post;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles the user favoured, ten a page; a tap opens one, its favourite button takes the favourite back and
 * the article leaves the list.
 */
public class ArticleFavoriteListFragment extends BasePullToRefreshListFragment<Post> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_article_favorite_list, container, false);
		// The base getListView returns this field, and onActivityCreated uses it, so it must be
		// set here, before that runs.
		pullListView = (PullToRefreshListView) v.findViewById(R.id.favorite_article_list);
		return v;
	}

	@Override
	protected String getRequestPath() {
		return "community/favoriteArticleList";
	}

	@Override
	protected void addRequestParams(RequestParams params, int page) {
		params.put("max", "10");
		// The page number becomes an item offset, so page 0 starts at 0 and page 2 at 20. It must
		// use the same 10 as max, or pages would overlap or skip items.
		params.put("offset", String.valueOf(page * 10));
	}

	@Override
	protected List<Post> parseMessages(SafeJsonArray array) {
		List<Post> posts = new ArrayList<Post>();
		for (int i = 0; i < array.length(); i++) {
			JsonObjectWrapper jo = array.getSafeJSONObject(i);
			// Each entry wraps the article with flags for this user; a missing flag reads as
			// false.
			posts.add(new Post(jo.getSafeJSONObject("article"), jo.optBoolean("followDr", false),
					jo.optBoolean("good", false), jo.optBoolean("favorite", false), jo.optBoolean("self", false)));
		}
		return posts;
	}

	@Override
	protected String getEmptyMessage() {
		return getString(R.string.favorite_article_empty);
	}

	@Override
	public void onItemClick(Post item, int position) {
		Intent intent = new Intent(context, LiziArticleDetailActivity.class);
		intent.putExtra("articleId", item.getId());
		startActivity(intent);
	}

	void onFavoriteItemClick(final Post item) {
		// Without a saved token, no request is sent; the login screen opens instead.
		if (TextUtils.isEmpty(application.getSavedToken())) {
			startActivity(new Intent(context, LoginActivity.class));
			showToast(R.string.please_login);
			return;
		}
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("articleId", item.getId());
		// ResponseHandler dismisses the dialog and toasts any error, so only a success reaches
		// onUniqueSuccess.
		ApiClient.request("community/favorite", params, 4, new ResponseHandler() {
			@Override
			public void onUniqueSuccess(ApiJsonObject response, int httpStatusCode) {
				// The server's answer decides the new state. A missing status counts as ON, and
				// any other value counts as off.
				boolean on = "ON".equals(response.getSafeJSONObject("data").getSafeJSONObject("model").optString("status", "ON"));
				item.setFavorite(on);
				// The count cannot go below zero: a count of 0 that goes off stays max(0, -1) = 0.
				item.setFavoriteCount(Math.max(0, item.getFavoriteCount() + (on ? 1 : -1)));
				if (!on) {
					// The list shows only favourites, so an article that is no longer favoured
					// leaves it at once.
					adapter.getItems().remove(item);
				}
				adapter.notifyDataSetChanged();
				showToast(on ? R.string.collect_success : R.string.decollect_success);
			}
		});
	}

	@Override
	protected BaseListAdapter<Post> createAdapter() {
		return new ItemAdapter<Post>(getActivity()) {
			@Override
			protected View createView(LayoutInflater inflater, Post item, int position) {
				View row = inflater.inflate(R.layout.item_community_article, null);
				row.findViewById(R.id.community_item_follow).setVisibility(View.GONE);
				return row;
			}

			@Override
			protected void bindView(View row, Post item, int position) {
				ImageLoader.displayImage(item.getImgUrl(), (ImageView) row.findViewById(R.id.community_item_cover),
						R.drawable.ic_article_default);
				row.findViewById(R.id.community_item_video).setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
				((TextView) row.findViewById(R.id.community_item_title)).setText(item.getTitle());
				((TextView) row.findViewById(R.id.community_item_author)).setText(item.getNickname());
				((TextView) row.findViewById(R.id.community_item_date)).setText(item.getDateCreated());
				((TextView) row.findViewById(R.id.community_item_like)).setText(String.valueOf(item.getGoodNum()));
				TextView favorite = (TextView) row.findViewById(R.id.community_item_favorite);
				favorite.setText(String.valueOf(item.getFavoriteCount()));
				// The selected state marks whether the article is still collected.
				favorite.setSelected(item.isCollected());
				// The listener is built at each bind, so it carries the item now shown in this
				// row.
				favorite.setOnClickListener(new ArticleFavoriteClickListener(ArticleFavoriteListFragment.this, item));
			}
		};
	}
}
