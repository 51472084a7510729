package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.LiziApplication;

/** Goes back to the coupons, which then show the goods coupons tab with the new one. */
final class ViewButtonClickListener implements View.OnClickListener {

	final ExchangeTicketActivity activity;

	ViewButtonClickListener(ExchangeTicketActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// commit writes at once, so the flag is stored before the coupons screen resumes and reads
		// it.
		LiziApplication.getInstance().getPreferences().edit().putBoolean("addedNewCoupon", true).commit();
		activity.finish();
	}
}
