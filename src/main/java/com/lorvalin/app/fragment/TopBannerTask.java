package com.lorvalin.app.fragment;

/** The tab's top banners (appBanner/list, action 2). */
class TopBannerTask extends SixtyRequestTask {

	TopBannerTask(SixtySecondFragment fragment) {
		// Action 2 marks the answer as the top banners'.
		super(fragment, "appBanner/list", 2);
	}
}
