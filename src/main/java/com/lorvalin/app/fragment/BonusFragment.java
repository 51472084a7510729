package com.lorvalin.app.fragment;

/** The usable platform coupons (the my-coupons page's second tab). */
public class BonusFragment extends CouponListFragment {

	@Override
	protected String kind() {
		// Together with status() "unused", this selects the usable platform coupons.
		return "platform";
	}

	@Override
	protected String status() {
		return "unused";
	}
}
