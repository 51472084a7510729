/*
 * Ends a favourite-removal request on the goods web screen. The dialog is dismissed and the
 * collect button is re-enabled on the error path too, so the user can tap the button again.
 */
package com.lorvalin.app.activity;

import com.lorvalin.app.R;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

/** The answer of removing the goods of the picture page from the favourites. */
class FavRemoveListener implements ResponseListener {

	private final GoodsWebActivity activity;

	FavRemoveListener(GoodsWebActivity activity) {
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
		activity.favorited = false;
		activity.collectButton.setText(R.string.collect);
		// A removal leaves result code 2 for the caller, while an add leaves 0.
		activity.setResult(2);
	}
}
