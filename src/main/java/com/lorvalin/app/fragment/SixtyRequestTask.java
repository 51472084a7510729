package com.lorvalin.app.fragment;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.net.api.ApiClient;

/**
 * A request of the flash-sale tab, answered to the tab under its action; the tab retries a failed
 * one by posting the same task again.
 */
class SixtyRequestTask implements Runnable {

	final SixtySecondFragment fragment;
	private final String path;
	private final int action;

	SixtyRequestTask(SixtySecondFragment fragment, String path, int action) {
		this.fragment = fragment;
		this.path = path;
		this.action = action;
	}

	RequestParams params() {
		// No params by default; a subclass overrides this to send some.
		return null;
	}

	@Override
	public void run() {
		// The fragment itself receives the answer and tells requests apart by action.
		ApiClient.request(path, params(), action, fragment);
	}
}
