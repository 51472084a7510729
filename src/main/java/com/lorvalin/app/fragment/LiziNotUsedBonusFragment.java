package com.lorvalin.app.fragment;

/** The usable platform coupons (red bags), BonusActivity's first page. */
public class LiziNotUsedBonusFragment extends CouponListFragment {

	@Override
	protected String kind() {
		// Platform coupons in the "unused" state.
		return "platform";
	}

	@Override
	protected String status() {
		return "unused";
	}
}
