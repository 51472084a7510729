package com.lorvalin.app.fragment;

import com.lorvalin.app.activity.BonusActivity;

/** The used and expired platform coupons (red bags); the activity is told whether there are some. */
public class LiziUsedBonusFragment extends CouponListFragment {

	@Override
	protected String kind() {
		// Platform coupons in the "invalid" state.
		return "platform";
	}

	@Override
	protected String status() {
		return "invalid";
	}

	@Override
	protected void onLoaded(int count) {
		// State 1 when there are coupons, 0 when none. Hosts other than BonusActivity are not
		// told.
		if (getActivity() instanceof BonusActivity) {
			((BonusActivity) getActivity()).setFilterState(count > 0 ? 1 : 0);
		}
	}
}
