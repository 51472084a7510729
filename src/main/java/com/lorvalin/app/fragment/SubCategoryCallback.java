/*
 * Drops the reply if the screen has gone, hides the loading view, then either toasts the error
 * message or hands the raw reply text to loadTypes.
 */
package com.lorvalin.app.fragment;

import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

/** The answer of {@link CategorySortFragment}'s sub-category request: the panel of sub-categories, or the failure. */
class SubCategoryCallback implements ResponseListener {

	private final CategorySortFragment fragment;

	SubCategoryCallback(CategorySortFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// A reply that arrives after the activity is gone or finishing is ignored, so no UI work
		// reaches a dead screen.
		if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
			return;
		}
		fragment.hideLoading();
		if (response.isError()) {
			fragment.showToast(response.getErrorMessage());
		} else {
			fragment.loadTypes(response.getRawString());
		}
	}
}
