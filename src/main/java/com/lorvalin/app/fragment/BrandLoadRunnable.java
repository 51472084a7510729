package com.lorvalin.app.fragment;

import android.text.TextUtils;
import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;

/**
 * Loads {@link CategoryBrandFragment}'s brands: the saved answer shows at once, the fresh one
 * replaces it; with no network and nothing saved its error view shows, ready for a retry tap.
 */
class BrandLoadRunnable implements Runnable {

	private final CategoryBrandFragment fragment;

	BrandLoadRunnable(CategoryBrandFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The fragment may already be detached when this runs; nothing loads then.
		if (fragment.getActivity() == null) {
			return;
		}
		String cached = SharedPrefs.getString("key_preference_brand_data", "");
		if (!TextUtils.isEmpty(cached)) {
			fragment.loadBrands(cached);
		}
		if (NetworkUtils.isNetworkAvailable()) {
			ApiClient.request("common/getBrandRecommend", null, true, 0, fragment);
		} else if (TextUtils.isEmpty(cached)) {
			fragment.errorText.setText(R.string.no_available_network);
			fragment.errorLayout.setVisibility(View.VISIBLE);
			fragment.retryPending.set(true);
		}
	}
}
