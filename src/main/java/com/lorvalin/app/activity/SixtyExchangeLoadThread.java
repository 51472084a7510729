package com.lorvalin.app.activity;

import com.lorvalin.app.data.DataLoader;

/**
 * Loads a page of the flash-sale rounds (common/minuteItemList) off the main thread: page 0 from
 * the start, page 1 after lastItemId; loadTask then shows it.
 */
class SixtyExchangeLoadThread extends Thread {

	private final SixtyExchangeShareActivity activity;
	private final int page;

	SixtyExchangeLoadThread(SixtyExchangeShareActivity activity, int page) {
		this.activity = activity;
		this.page = page;
		// The loader is made once and shared, so loadTask reads the answer of the latest load.
		if (activity.dataLoader == null) {
			activity.dataLoader = new DataLoader();
		}
	}

	@Override
	public void run() {
		// Page 0 sends an empty s_id; a later page sends lastItemId to continue after it.
		activity.dataLoader.load("common/minuteItemList", page, "s_id", page == 0 ? "" : activity.lastItemId);
		// loadTask runs on the handler's thread after load returns.
		activity.handler.post(activity.loadTask);
	}
}
