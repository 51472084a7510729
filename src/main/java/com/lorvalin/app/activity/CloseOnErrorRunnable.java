package com.lorvalin.app.activity;

import com.lorvalin.app.R;

/** Tells, on the main thread, that the region table could not be read (the editor closes). */
class CloseOnErrorRunnable implements Runnable {

	private final AddressEditActivity activity;

	CloseOnErrorRunnable(AddressEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The toast must come from the main thread, which is why this runs as a posted task.
		activity.showToast(R.string.address_region_load_failed);
	}
}
