package com.lorvalin.app.activity;

/**
 * Switches the goods detail between its upper and lower page: a page asks for a switch
 * (onSwitchFirst), the drag layout tells of one (onSwitchSecond); the lower page loads when first shown.
 */
class DetailSwitchListener implements GoodDetailActivity.ItemSwitchListener {

	private final GoodDetailActivity activity;

	DetailSwitchListener(GoodDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitchFirst(int index) {
		// The layout may not exist yet, and then the switch does nothing.
		if (activity.dragLayout != null) {
			activity.dragLayout.switchToIndex(index);
		}
	}

	@Override
	public void onSwitchSecond(int index) {
		// Only index 1, the lower page, loads. loadOnce is what keeps a repeated switch from
		// reloading it.
		if (index == 1 && activity.verticalFragment2 != null) {
			activity.verticalFragment2.loadOnce();
		}
	}
}
