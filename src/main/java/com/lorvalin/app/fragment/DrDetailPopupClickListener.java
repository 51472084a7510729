/*
 * Popup menu handler for CommunityFragment; it dismisses the popup first, then opens
 * DrDetailActivity from the fragment's activity, passing the fragment's current userId as the
 * userId extra.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvalin.app.activity.DrDetailActivity;

class DrDetailPopupClickListener implements View.OnClickListener {
    final CommunityFragment fragment;
    final PopupWindow popupWindow;

    DrDetailPopupClickListener(CommunityFragment fragment, PopupWindow popupWindow) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        Intent intent = new Intent(fragment.activity, DrDetailActivity.class);
        intent.putExtra("userId", fragment.userId);
        fragment.startActivity(intent);
    }
}
