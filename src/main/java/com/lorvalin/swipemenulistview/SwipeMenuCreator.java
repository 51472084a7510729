package com.lorvalin.swipemenulistview;

/** Fills the menu a row of a {@link SwipeMenuListView} shows when swiped left. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
