/*
 * Popup menu handler that dismisses the popup, saves the fragment's current totalRecord as the
 * stored message count, and then opens the community message list.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvalin.app.activity.LiziCommunityMessageListActivity;
import com.lorvalin.app.prefs.SharedPrefs;

class MessageCountPopupClickListener implements View.OnClickListener {
    final CommunityFragment fragment;
    final PopupWindow popupWindow;

    MessageCountPopupClickListener(CommunityFragment fragment, PopupWindow popupWindow) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        // The count is stored as text under key_preference_message_count before the list opens, so
        // it holds the fragment's total at the moment of the tap.
        SharedPrefs.saveString("key_preference_message_count", String.valueOf(fragment.totalRecord));
        Intent intent = new Intent(fragment.activity, LiziCommunityMessageListActivity.class);
        fragment.startActivity(intent);
    }
}
