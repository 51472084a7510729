package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.data.DataLoader;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.mode.ExchangeGroup;
import com.lorvalin.app.net.api.ApiResponse;

/**
 * Shows the page the load thread brought: page 0 replaces the rounds, a later page adds the rounds
 * not listed yet; an empty page ends the paging (pageState 1). The rounds stay expanded and tick.
 */
class SixtyExchangeLoadTask implements Runnable {

	private final SixtyExchangeShareActivity activity;

	SixtyExchangeLoadTask(SixtyExchangeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The load thread filled loader.response before posting this task.
		DataLoader loader = activity.dataLoader;
		ApiResponse response = loader.response;
		// Loading indicators stop before the error check, so they go away on both outcomes.
		activity.listView.stopLoading();
		activity.dismissProgress();
		if (response.hasError()) {
			activity.showToast(response.getMessage());
			return;
		}
		// Page 0 replaces the rounds; later pages add to them.
		if (loader.page == 0) {
			activity.items.clear();
		}
		SafeJsonArray data = response.getJson().getSafeJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			ExchangeGroup group = new ExchangeGroup(data.getSafeJSONObject(i));
			// A round already listed is skipped, so pages that overlap do not show it twice.
			if (!SixtyExchangeShareActivity.hasGroup(activity, group)) {
				activity.items.add(group);
			}
		}
		// An empty page sets pageState 1, and the footer says there is no more.
		activity.pageState = data.length() == 0 ? 1 : 0;
		activity.footerHint.setText(activity.pageState == 1 ? R.string.sixty_no_more : R.string.sixty_loading_more);
		activity.footerProgress.setVisibility(activity.pageState == 1 ? View.GONE : View.VISIBLE);
		activity.adapter.notifyDataSetChanged();
		// Expanding follows the notify, so newly added rounds open too.
		for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
			activity.listView.expandGroup(i);
		}
		// The pending tick is removed before posting, so only one tick runs however many pages
		// load.
		activity.handler.removeCallbacks(activity.pollTask);
		activity.handler.postDelayed(activity.pollTask, 1000);
	}
}
