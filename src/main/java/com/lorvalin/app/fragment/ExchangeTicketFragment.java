package com.lorvalin.app.fragment;

/** The usable goods coupons, e.g. those exchanged by code (the my-coupons page's third tab). */
public class ExchangeTicketFragment extends CouponListFragment {

	@Override
	protected String kind() {
		// Together with "unused" below, the adapter lists only goods coupons not yet used.
		return "goods";
	}

	@Override
	protected String status() {
		return "unused";
	}
}
