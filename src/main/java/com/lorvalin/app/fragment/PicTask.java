package com.lorvalin.app.fragment;

/** The advert pictures beside the menu, positions APPMENU_UP and APPMENU_DOWN (appAdvert/list, action 4). */
class PicTask extends SixtyRequestTask {

	PicTask(SixtySecondFragment fragment) {
		// Action 4 tells the tab which answer this is.
		super(fragment, "appAdvert/list", 4);
	}
}
