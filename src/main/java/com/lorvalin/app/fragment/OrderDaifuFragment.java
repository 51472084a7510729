package com.lorvalin.app.fragment;

/** The "my orders" tab of the orders awaiting payment. */
public class OrderDaifuFragment extends OrderFragment {

	@Override
	void setupViews() {
		// This tab's status filter, as the order list uses it.
		statusFilter = "UNPAYED";
	}
}
