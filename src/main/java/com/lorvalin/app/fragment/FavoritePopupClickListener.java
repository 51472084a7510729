/*
 * Popup menu handler that dismisses the popup and then starts the favorite article list activity
 * from the fragment's host activity, with no extras.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvalin.app.activity.LiziFavoriteArticleListActivity;

class FavoritePopupClickListener implements View.OnClickListener {
    final CommunityFragment fragment;
    final PopupWindow popupWindow;

    FavoritePopupClickListener(CommunityFragment fragment, PopupWindow popupWindow) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        Intent intent = new Intent(fragment.activity, LiziFavoriteArticleListActivity.class);
        fragment.startActivity(intent);
    }
}
