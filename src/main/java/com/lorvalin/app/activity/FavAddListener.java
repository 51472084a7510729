/*
 * Ends a favourite-add request on the goods web screen. The progress dialog goes and the collect
 * button becomes clickable again before the error check, so both happen whether or not the request
 * failed.
 */
package com.lorvalin.app.activity;

import com.lorvalin.app.R;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

/** The answer of adding the goods of the picture page to the favourites. */
class FavAddListener implements ResponseListener {

	private final GoodsWebActivity activity;

	FavAddListener(GoodsWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		activity.dismissProgressDialog();
		activity.collectButton.setClickable(true);
		if (response.hasError()) {
			activity.showToast(response.getMessage());
			return;
		}
		activity.favorited = true;
		activity.collectButton.setText(R.string.had_collect);
		// An add leaves result code 0 for the caller, while a removal leaves 2.
		activity.setResult(0);
	}
}
