package com.lorvalin.app.activity;

import android.view.View;
import android.view.animation.Animation;

/** When the goods picture has flown into the cart: hides it and shows the new cart count. */
class CartAnimListener implements Animation.AnimationListener {

	private final BuyActivity activity;

	CartAnimListener(BuyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Either view may be null. onCartHidden still runs in every case.
		if (activity.cartIcon != null) {
			activity.cartIcon.setVisibility(View.GONE);
		}
		if (activity.cartBadgeView != null) {
			activity.updateCartBadge();
		}
		activity.onCartHidden();
	}
}
