/*
 * Starts the search for either the keyboard's search action or a hardware enter key. Returning
 * true consumes the event, so the field does nothing more with it.
 */
package com.lorvalin.app.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's search (or enter) key searches the keyword of {@link SearchActivity}'s field. */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

	private final SearchActivity activity;

	SearchEditorActionListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only ACTION_DOWN counts, so one enter press searches once rather than on both down and
		// up. The event is null when the action was not raised by an enter key.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			activity.doSearch();
			return true;
		}
		return false;
	}
}
