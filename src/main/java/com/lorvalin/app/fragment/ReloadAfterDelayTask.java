package com.lorvalin.app.fragment;

/** Reloads the order list from the first page, a while after an action. */
class ReloadAfterDelayTask implements Runnable {

	private final OrderFragment fragment;

	ReloadAfterDelayTask(OrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The same reload as pulling the list down.
		fragment.refresh();
	}
}
