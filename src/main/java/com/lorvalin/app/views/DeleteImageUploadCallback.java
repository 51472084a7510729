package com.lorvalin.app.views;

import android.text.TextUtils;

import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

/** The answer to an editor item's image upload: the server's address of the image, or a retry overlay. */
class DeleteImageUploadCallback implements ResponseListener {
	final DeleteImageView view;

	DeleteImageUploadCallback(DeleteImageView view) {
		this.view = view;
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// An error response and an empty or absent imgUrl both end in an empty url.
		String url = response.hasError() ? "" : response.getData().getSafeJSONObject("model").optString("imgUrl", "");
		// An empty url shows the FAIL overlay, and the uri is not changed.
		if (TextUtils.isEmpty(url)) {
			view.setImageStatus(DeleteImageView.ImageStatus.FAIL);
		} else {
			view.setUri(url);
			view.setImageStatus(DeleteImageView.ImageStatus.SUCCESS);
		}
	}
}
