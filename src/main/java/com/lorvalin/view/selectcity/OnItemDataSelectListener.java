package com.lorvalin.view.selectcity;

/** The choice of the item picker: while the wheel turns (selecting true) and when confirmed (false). */
public interface OnItemDataSelectListener {
	/**
	 * SelectItemHandler calls this on the main thread with selecting true.
	 */
	void onSelected(boolean selecting, String name, String code);
}
