/*
 * Only afterTextChanged does work: after each edit it writes the text's length into the activity's
 * countLabel; the other two callbacks are empty.
 */
package com.lorvalin.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Shows how many characters the community editor's first paragraph holds. */
class CountTextWatcher implements TextWatcher {
	final LiziCommunityEditActivity activity;

	CountTextWatcher(LiziCommunityEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Length counts the Editable's chars: pasting "hello" into an empty box shows 5.
		activity.countLabel.setText(String.valueOf(s.length()));
	}
}
