/*
 * Restores the tab from five cached preference strings, then asks for pop-up adverts with itself
 * as the listener. Each non-empty cache goes to its own apply method on the fragment. The cached
 * goods apply only while the fragment's page is 1. The pop-up answer reaches the fragment as its
 * raw string.
 */
package com.lorvalin.app.fragment;

import android.text.TextUtils;

import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;

/**
 * Once per view: shows the tab's last answers kept in the preferences until the new ones come,
 * and asks for the pop-up adverts (appAdvert/popup) of this start.
 */
class InitialTask implements Runnable, ResponseListener {

	private final SixtySecondFragment fragment;

	InitialTask(SixtySecondFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		String banners = SharedPrefs.getString("key_preference_app_banner", "");
		String menus = SharedPrefs.getString("key_preference_app_menu", "");
		String adverts = SharedPrefs.getString("key_preference_app_advertisement", "");
		String pictures = SharedPrefs.getString("key_preference_pic_url", "");
		String goods = SharedPrefs.getString("key_preference_single_item", "");
		// An empty cache is skipped, so on a first run nothing shows until the answers arrive.
		if (!TextUtils.isEmpty(banners)) {
			fragment.applyBanners(banners);
		}
		if (!TextUtils.isEmpty(menus)) {
			fragment.applyMenus(menus);
		}
		if (!TextUtils.isEmpty(adverts)) {
			fragment.applyAdverts(adverts);
		}
		if (!TextUtils.isEmpty(pictures)) {
			fragment.applyTopPics(pictures);
		}
		try {
			if (!TextUtils.isEmpty(goods) && fragment.page == 1) {
				fragment.showGoods(new ApiJsonObject(goods));
			}
		} catch (Exception e) {
			SharedPrefs.remove("key_preference_single_item");
		}
		ApiClient.request("appAdvert/popup", null, 0, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// The fragment may have been detached while the request was pending.
		if (fragment.getActivity() != null && response.isSuccess()) {
			fragment.applyPopupAdverts(response.getRawString());
		}
	}
}
