package com.lorvalin.app.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/** The community editor's fields keep the keyboard's own handling of its action key. */
class EditorActionHandler implements TextView.OnEditorActionListener {
	final LiziCommunityEditActivity activity;

	EditorActionHandler(LiziCommunityEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// false leaves every action key to the keyboard's default handling.
		return false;
	}
}
