package com.lorvalin.app.fragment;

/** The "my orders" tab of the shipped orders awaiting receipt. */
public class OrderDaishouFragment extends OrderFragment {

	@Override
	void setupViews() {
		// This tab's status filter, as the order list uses it.
		statusFilter = "UNRECEIVED";
	}
}
