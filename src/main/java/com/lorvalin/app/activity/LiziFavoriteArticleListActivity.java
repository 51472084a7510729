/*
 * Shows the favorite article list under a fixed title by hosting ArticleFavoriteListFragment in
 * the fragment container. The fragment is added only when the container is empty, so after
 * recreation the restored fragment is kept instead of a second one being added.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.ArticleFavoriteListFragment;

public class LiziFavoriteArticleListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lizi_favorite_article);
        initViews();
    }

    void initViews() {
        initializeTitle();
        titleText.setText(R.string.favorite_article_title);

        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            ArticleFavoriteListFragment articleListFragment = new ArticleFavoriteListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, articleListFragment).commit();
        }
    }
}
