/*
 * Click handler for one post in the favorite list; it forwards the tap to the fragment's
 * onFavoriteItemClick only when that post reports favoriting as enabled, and otherwise does
 * nothing.
 */
package com.lorvalin.app.fragment;

import android.view.View;

import com.lorvalin.app.bean.Post;

class ArticleFavoriteClickListener implements View.OnClickListener {
    final ArticleFavoriteListFragment fragment;
    final Post item;

    ArticleFavoriteClickListener(ArticleFavoriteListFragment fragment, Post item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (item.isFavoriteEnabled()) {
            fragment.onFavoriteItemClick(item);
        }
    }
}
