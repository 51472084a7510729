package com.lorvalin.app.pullrefresh;

/** Told by MyExpandableListView when a scroll settles at its last row. */
public interface OnLoadMoreListener {
	void loadMore();
}
