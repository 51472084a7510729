package com.lorvalin.app.bean;

/** Who takes the returned goods at the shop: the receiver of the refund's return address and the phone. */
public class ReturnAddress {

	private final String name;
	private final String phone;

	/**
	 * Only the receiver and the phone are kept; the refund itself is not held.
	 */
	public ReturnAddress(RefundDetail refund) {
		name = refund.getReceiver();
		phone = refund.getTelphone();
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
