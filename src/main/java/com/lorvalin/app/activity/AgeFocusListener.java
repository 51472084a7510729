package com.lorvalin.app.activity;

import android.view.View;

/** Opens the birthday picker when the age row takes focus, as a tap on it does. */
final class AgeFocusListener implements View.OnFocusChangeListener {

	final UserEditActivity activity;

	AgeFocusListener(UserEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Set before showDialog so dialog 0 is built as the birthday picker.
			activity.dialogType = 0;
			activity.showDialog(0);
		}
	}
}
