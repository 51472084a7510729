package com.lorvalin.app.activity;

import android.content.Intent;
import android.view.View;

/** The gift header of {@link BrandListActivity} opens the gift's detail screen (search area). */
class GiftHeaderClickListener implements View.OnClickListener {

	private final BrandListActivity activity;

	GiftHeaderClickListener(BrandListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The class is named as a string; GiftDetailActivity reads "giftId" with getLongExtra.
		activity.startActivity(new Intent().setClassName(activity, "com.lorvalin.app.activity.GiftDetailActivity")
				.putExtra("giftId", activity.giftId));
	}
}
