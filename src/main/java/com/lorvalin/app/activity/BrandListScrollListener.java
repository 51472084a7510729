package com.lorvalin.app.activity;

import android.view.View;
import android.widget.AbsListView;

import com.lorvalin.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/** Holds image loads back while {@link BrandListActivity}'s list moves; its back-to-top button shows once the list has left its top. */
class BrandListScrollListener extends PauseOnScrollListener {

	private final BrandListActivity activity;

	BrandListScrollListener(BrandListActivity activity, ImageLoader loader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(loader, pauseOnScroll, pauseOnFling);
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The parent pauses and resumes image loads by scroll state. Without this call, loads
		// would keep running while the list moves.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Any first visible row past 0 means the top has scrolled off, so the button shows.
		activity.findViewById(R.id.top_layout).setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
	}
}
