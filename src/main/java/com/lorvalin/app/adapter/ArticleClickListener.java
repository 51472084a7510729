/*
 * Gives four of the community row's callbacks default bodies that call the expert pages' methods,
 * so an implementer writes only the four methods declared here.
 */
package com.lorvalin.app.adapter;

import android.widget.TextView;

/** The expert pages' names for the taps of a {@link CommunityAdapter} row. */
public interface ArticleClickListener extends CommunityAdapter.OnCommunityActionListener {

	void onGoodClick(String articleId, TextView view);

	void onTitleClick(String articleId);

	void onFollowClick(String drUserId, int status);

	void onContentClick(String articleId);

	@Override
	default void onLikeClick(String articleId, TextView likeView) {
		onGoodClick(articleId, likeView);
	}

	@Override
	default void onArticleClick(String articleId) {
		onTitleClick(articleId);
	}

	/**
	 * The int arrives as position and is passed on unchanged as onFollowClick's status.
	 */
	@Override
	default void onFocusClick(String userId, int position) {
		onFollowClick(userId, position);
	}

	@Override
	default void openArticleById(String articleId) {
		onContentClick(articleId);
	}
}
