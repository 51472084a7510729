package com.lorvalin.app.fragment;

import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.util.NetworkUtils;

/** Loads the first-level categories of {@link CategorySortFragment}; with no network its error view shows, ready for a retry tap. */
class CategorySortLoadRunnable implements Runnable {

	private final CategorySortFragment fragment;

	CategorySortLoadRunnable(CategorySortFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The fragment may have left its activity by the time this runs; if so, nothing is asked
		// for or shown.
		if (fragment.getActivity() == null) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable()) {
			ApiClient.request("common/getOneLevelCategory", null, true, 2, fragment);
		} else {
			fragment.errorText.setText(R.string.no_available_network);
			fragment.errorLayout.setVisibility(View.VISIBLE);
			fragment.haveDataLayout.setVisibility(View.GONE);
			// Records that the load did not happen.
			fragment.retryPending.set(true);
		}
	}
}
