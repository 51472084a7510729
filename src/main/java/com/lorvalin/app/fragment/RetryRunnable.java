package com.lorvalin.app.fragment;

/** Retries a failed load of {@link CategorySortFragment} as a tap on its error view does. */
class RetryRunnable implements Runnable {

	private final CategorySortFragment fragment;

	RetryRunnable(CategorySortFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// A detached fragment has no views to click, so the retry is dropped.
		if (fragment.getActivity() != null) {
			fragment.errorLayout.performClick();
		}
	}
}
