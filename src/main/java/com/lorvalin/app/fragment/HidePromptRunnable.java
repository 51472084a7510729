package com.lorvalin.app.fragment;

import android.text.TextUtils;
import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;

/**
 * Runs once {@link PinPaiFragment}'s views are up: the saved brands show at once and the fresh
 * ones are asked for; with no network and nothing saved its error view shows, ready for a retry tap.
 */
class HidePromptRunnable implements Runnable {

	private final PinPaiFragment fragment;

	HidePromptRunnable(PinPaiFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Does nothing if the fragment has already left its activity.
		if (fragment.getActivity() == null) {
			return;
		}
		String cached = SharedPrefs.getString("brandData", "");
		if (!TextUtils.isEmpty(cached)) {
			// The saved brands show first, so the page is not empty while the fresh ones load.
			fragment.parseBrandData(cached);
		}
		if (NetworkUtils.isNetworkAvailable()) {
			ApiClient.request(fragment.brandUrl, null, true, 0, fragment);
		} else if (TextUtils.isEmpty(cached)) {
			fragment.errorTextView.setText(R.string.no_available_network);
			fragment.errorLayout.setVisibility(View.VISIBLE);
		}
	}
}
