/*
 * Wraps refreshAddresses in a Runnable so the reload can be queued instead of run at once.
 */
package com.lorvalin.app.activity;

/** Reloads the address list. */
class AddressTask implements Runnable {

	private final ReceivingAddressActivity activity;

	AddressTask(ReceivingAddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshAddresses();
	}
}
