package com.lorvalin.app.fragment;

/** The usable shop coupons (CouponActivity's first page). */
public class LiziUseCouponFragment extends CouponListFragment {

	@Override
	protected String kind() {
		// Shop coupons in the "unused" state.
		return "shop";
	}

	@Override
	protected String status() {
		return "unused";
	}
}
