package com.lorvalin.app.fragment;

/** The tab's menu grid (appMenu/list, action 3). */
class MenuTask extends SixtyRequestTask {

	MenuTask(SixtySecondFragment fragment) {
		// Action 3 tells this answer apart from the other requests of the tab.
		super(fragment, "appMenu/list", 3);
	}
}
