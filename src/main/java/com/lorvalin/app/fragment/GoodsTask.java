package com.lorvalin.app.fragment;

/** A page (the tab's page) of the recommended goods under the sale (common/recItems, action 6). */
class GoodsTask extends SixtyRequestTask {

	GoodsTask(SixtySecondFragment fragment) {
		super(fragment, "common/recItems", 6);
	}

	@Override
	com.b.a.a.m params() {
		com.b.a.a.m params = new com.b.a.a.m();
		params.put("page", String.valueOf(fragment.page));
		return params;
	}
}
