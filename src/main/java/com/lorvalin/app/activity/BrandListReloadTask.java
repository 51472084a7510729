package com.lorvalin.app.activity;

/** Reloads {@link BrandListActivity}'s list from its first page with the filters chosen. */
class BrandListReloadTask implements Runnable {

	private final BrandListActivity activity;

	BrandListReloadTask(BrandListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A posted run can come while the screen is closing, and then nothing is loaded.
		if (!activity.isFinishing()) {
			activity.isLoadingMore = false;
			activity.loadData();
		}
	}
}
