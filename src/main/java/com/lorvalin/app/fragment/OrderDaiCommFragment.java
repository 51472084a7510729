package com.lorvalin.app.fragment;

/** The "my orders" tab of the received orders awaiting comment. */
public class OrderDaiCommFragment extends OrderFragment {

	@Override
	void setupViews() {
		// This tab's status filter, as the order list uses it.
		statusFilter = "RECEIVED";
	}
}
