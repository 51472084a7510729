package com.lorvalin.app.activity;

/** Reloads the refund detail while the refund waits on the shop; each run counts toward the retry limit. */
class RefreshRunnable implements Runnable {

	private final LiziTkInfoActivity activity;

	RefreshRunnable(LiziTkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The count rises before the load, so each run counts even if the load then fails.
		activity.retryCount++;
		activity.loadData();
	}
}
