package com.lorvalin.app.fragment;

/** The "my orders" tab of the all orders. */
public class OrderAllFragment extends OrderFragment {

	@Override
	void setupViews() {
		// An empty filter marks the tab holding every order.
		statusFilter = "";
	}
}
