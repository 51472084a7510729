/*
 * Same two callbacks as DetailSwitchListener, on GoodsDetailActivity: a switch request moves
 * dragLayout via switchTo, and reaching index 1 makes descriptionFragment load once.
 */
package com.lorvalin.app.activity;

/** {@link DetailSwitchListener} of the other goods detail screen. */
class DetailLayoutSwitcher implements GoodDetailActivity.ItemSwitchListener {

	private final GoodsDetailActivity activity;

	DetailLayoutSwitcher(GoodsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitchFirst(int index) {
		// The null checks let a callback arrive before the views exist without failing.
		if (activity.dragLayout != null) {
			activity.dragLayout.switchTo(index);
		}
	}

	@Override
	public void onSwitchSecond(int index) {
		if (index == 1 && activity.descriptionFragment != null) {
			activity.descriptionFragment.loadOnce();
		}
	}
}
