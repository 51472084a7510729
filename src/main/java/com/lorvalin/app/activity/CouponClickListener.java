package com.lorvalin.app.activity;

import android.content.Intent;
import android.view.View;

import com.lorvalin.app.R;

/** Cancel closes the newcomer coupon; the picture or confirm opens the platform coupons, where it is. */
final class CouponClickListener implements View.OnClickListener {

	final FreshManCouponActivity activity;

	CouponClickListener(FreshManCouponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any view except cancel opens the coupons at switchIndex 1. The popup closes either way.
		if (v.getId() != R.id.view_cancel) {
			activity.startActivity(new Intent(activity, BonusCouponActivity.class).putExtra("switchIndex", 1));
		}
		activity.finish();
	}
}
