package com.lorvalin.app.fragment;

/** The "my orders" tab of the paid orders awaiting shipment. */
public class OrderDaifaFragment extends OrderFragment {

	@Override
	void setupViews() {
		// This tab's status filter, as the order list uses it.
		statusFilter = "UNSHIP";
	}
}
