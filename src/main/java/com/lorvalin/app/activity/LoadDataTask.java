package com.lorvalin.app.activity;

/** Adds the page's rows to the test list and ends the pull. */
class LoadDataTask implements Runnable {

	static final int PAGE_SIZE = 20;

	final TestActivity activity;

	LoadDataTask(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Page 2 adds "Item 40" to "Item 59".
		int first = activity.pageIndex * PAGE_SIZE;
		for (int i = first; i < first + PAGE_SIZE; i++) {
			activity.dataList.add("Item " + i);
		}
		activity.adapter.notifyDataSetChanged();
		// Both pull directions are ended, whichever one started the load.
		activity.refreshView.onPullDownRefreshComplete();
		activity.refreshView.onPullUpRefreshComplete();
	}
}
