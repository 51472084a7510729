package com.lorvalin.app.views;

/** Told by PagerScrollView when its content is pulled past the bottom, switches page, or snaps back. */
public interface PagerScrollListener {

	/**
	 * These have no defaults, so implementers must handle all three.
	 */
	void onPullUp();

	void onPageSwitch();

	void onRestore();
}
