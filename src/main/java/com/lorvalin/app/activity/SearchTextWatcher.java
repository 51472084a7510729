package com.lorvalin.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Typing in {@link SearchActivity}'s field asks for the associated keywords; an emptied field shows the history again. */
class SearchTextWatcher implements TextWatcher {

	private final SearchActivity activity;

	SearchTextWatcher(SearchActivity activity) {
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
		// Trimmed, so a field of only spaces counts as empty and shows the history.
		String key = s.toString().trim();
		if (key.length() == 0) {
			activity.loadSearchHistory();
		} else {
			// Each change of text sends a new request.
			activity.requestAssociate(key);
		}
	}
}
