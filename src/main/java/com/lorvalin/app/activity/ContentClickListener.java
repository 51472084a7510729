package com.lorvalin.app.activity;

import android.view.View;

/** A tap beside the city picker closes it without a choice. */
class ContentClickListener implements View.OnClickListener {

	private final CityPickActivity activity;

	ContentClickListener(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// No result is set, so the caller gets RESULT_CANCELED.
		activity.finish();
	}
}
