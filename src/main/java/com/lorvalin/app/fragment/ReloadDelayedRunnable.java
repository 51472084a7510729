package com.lorvalin.app.fragment;

/** Loads the refund list once the delay of reloadDelayed has passed. */
class ReloadDelayedRunnable implements Runnable {

	private final OrderTuiKuanFragment fragment;

	ReloadDelayedRunnable(OrderTuiKuanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Runs once for each posting; whoever posts it sets the delay.
		fragment.loadData();
	}
}
