/*
 * Requests the effect list when the fragment is still attached and the network is up. Otherwise it
 * shows the no-network message in place of the list.
 */
package com.lorvalin.app.fragment;

import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.util.NetworkUtils;

/** Loads {@link CategoryEffectFragment}'s effects; with no network its error view shows and takes a retry tap. */
class EffectLoadRunnable implements Runnable {

	private final CategoryEffectFragment fragment;

	EffectLoadRunnable(CategoryEffectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// A detached fragment has no activity, so the run does nothing.
		if (fragment.getActivity() == null) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable()) {
			ApiClient.request("common/getFunction", null, true, 0, fragment);
		} else {
			fragment.errorText.setText(R.string.no_available_network);
			fragment.errorLayout.setVisibility(View.VISIBLE);
			fragment.effectListView.setVisibility(View.GONE);
			// The fragment itself handles the retry tap on the error view.
			fragment.errorLayout.setOnClickListener(fragment);
		}
	}
}
