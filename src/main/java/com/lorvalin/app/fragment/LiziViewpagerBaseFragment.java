package com.lorvalin.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ViewCommonPagerAdapter;
import com.lorvalin.app.bean.AdItem;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.viewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A page of the home's view pager: its top banner (layout, pager and indicator dots), the
 * scheduler of its timed work, and its requests' answers under onResponse.
 */
public class LiziViewpagerBaseFragment extends BaseFragment {

	protected LinearLayout topBannerLayout;
	protected AutoScrollViewPager topBannerPager;
	protected LinearLayout topBannerIndicator;
	protected ScheduledExecutorService executor;

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// The base handling runs first, then the page's own onResponse.
		super.onRequestResult(response, requestAction);
		onResponse(response, requestAction);
	}

	/** An answer ends the loading dialog the page put up for it. */
	public void onResponse(ApiResponse response, int requestAction) {
		// Pages that override this should call it too, or the loading dialog stays up.
		dismissProgressDialog();
	}

	/** Shows the banners in the top pager, a dot each; a tapped banner opens as an advert. */
	public void setTopBanners(List<? extends AdItem> banners) {
		List<View> pages = new ArrayList<View>();
		// The old dots are removed first, so repeated calls do not pile them up.
		topBannerIndicator.removeAllViews();
		// Each banner is captured in its own click listener.
		for (final AdItem banner : banners) {
			ImageView image = new ImageView(activity);
			// FIT_XY stretches each banner to fill the pager.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.display(banner.getImageUrl(), image, R.drawable.imagedefault);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAdvert(banner);
				}
			});
			pages.add(image);
			ImageView dot = new ImageView(activity);
			// Only the first dot (pages.size() == 1) gets the selected look.
			dot.setImageResource(pages.size() == 1 ? R.drawable.icon_60_01 : R.drawable.icon_60_02);
			topBannerIndicator.addView(dot);
		}
		ViewCommonPagerAdapter adapter = new ViewCommonPagerAdapter(activity);
		adapter.setViews(pages);
		topBannerPager.setAdapter(adapter);
		// With no banners the pager still gets an empty adapter, but the whole banner area hides.
		topBannerLayout.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Does nothing here. Pages that show adverts override it.
	 */
	public void openAdvert(AdItem ad) {
	}

	/* Steps a page fills in; they do nothing here. */
	public void onRefresh() {
	}

	public void onItemClick(String id) {
	}
}
