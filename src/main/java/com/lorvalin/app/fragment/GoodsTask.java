package com.lorvalin.app.fragment;

import com.loopj.android.http.RequestParams;

/** A page (the tab's page) of the recommended goods under the sale (common/recItems, action 6). */
class GoodsTask extends SixtyRequestTask {

	GoodsTask(SixtySecondFragment fragment) {
		super(fragment, "common/recItems", 6);
	}

	@Override
	RequestParams params() {
		RequestParams params = new RequestParams();
		// Read when the request is built, so the fragment's page at that moment is the page asked
		// for.
		params.put("page", String.valueOf(fragment.page));
		return params;
	}
}
