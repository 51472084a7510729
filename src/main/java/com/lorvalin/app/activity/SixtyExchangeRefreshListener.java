package com.lorvalin.app.activity;

import com.lorvalin.app.pullrefresh.MyExpandableListView;

/** A pull-down of the rounds list loads it again from the start. */
class SixtyExchangeRefreshListener implements MyExpandableListView.OnRefreshListener {

	private final SixtyExchangeShareActivity activity;

	SixtyExchangeRefreshListener(SixtyExchangeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// Page 0 clears the rounds when its answer is shown.
		SixtyExchangeShareActivity.requestItems(activity, 0);
	}
}
