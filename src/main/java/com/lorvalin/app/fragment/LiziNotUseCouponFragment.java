package com.lorvalin.app.fragment;

import com.lorvalin.app.activity.CouponActivity;

/** The used and expired shop coupons; the activity offers to clear them while there are some. */
public class LiziNotUseCouponFragment extends CouponListFragment {

	@Override
	protected String kind() {
		// Shop coupons, as against the "platform" ones of the bonus pages.
		return "shop";
	}

	@Override
	protected String status() {
		// "invalid" lists used and expired coupons.
		return "invalid";
	}

	@Override
	protected void onLoaded(int count) {
		// State 1 when there are coupons, 0 when none. Hosts other than CouponActivity are not
		// told.
		if (getActivity() instanceof CouponActivity) {
			((CouponActivity) getActivity()).setFilterState(count > 0 ? 1 : 0);
		}
	}
}
