package com.lorvalin.app.fragment;

/** The delayed reload of the order list (paging was reset when it was posted). */
class DelayedRefreshTask implements Runnable {

	private final OrderFragment fragment;

	DelayedRefreshTask(OrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Paging must already be reset; this only sends the request.
		fragment.requestOrderList();
	}
}
