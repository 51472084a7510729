/*
 * Drives the paging of BasePullToRefreshListActivity without a server. A minimal screen, kept in
 * the activity package so it can call initViews(), has its pages fed straight to onRequestResult
 * and addItems. The test then checks how the adapter's items and the footer hint change.
 */
package com.lorvalin.app.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.base.ListBaseTest;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** In the screens' package: a paged list screen starts its list through the package's initViews(). */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest {

	/**
	 * A pull-to-refresh list is the whole content view, and initViews() runs only once that list
	 * exists, since getListView returns it.
	 */
	public static class PagedScreen extends BasePullToRefreshListActivity<String> {
		PullToRefreshListView list;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			list = new PullToRefreshListView(this);
			setContentView(list);
			initViews();
		}

		/** No server here: the pages arrive through onRequestResult. */
		@Override
		public void refresh() {
		}

		@Override
		protected PullToRefreshListView getListView() {
			return list;
		}

		@Override
		protected BaseListAdapter<String> createAdapter() {
			return ListBaseTest.textAdapter(this);
		}

		/**
		 * Sets the inherited page counter, so the next addItems is treated as a later page.
		 */
		void showPage(int shown) {
			page = shown;
		}

		@Override
		protected List<String> parseItems(SafeJsonArray array) {
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				items.add(array.optString(i));
			}
			return items;
		}
	}

	@Test
	public void theFirstPageReplacesTheItemsALaterOneAppendsAndAnEmptyOneEndsPaging() throws Exception {
		PagedScreen screen = Robolectric.buildActivity(PagedScreen.class).setup().get();
		BaseListAdapter<String> adapter = (BaseListAdapter<String>) screen.list.getRefreshableView().getAdapter();

		// With page still at its initial value, each ACTION_PAGE answer replaces the items: a, b
		// followed by x leaves only x.
		screen.onRequestResult(new ApiResponse("{\"code\":0,\"data\":{\"result\":[\"a\",\"b\"]}}"),
				BasePullToRefreshListActivity.ACTION_PAGE);
		screen.onRequestResult(new ApiResponse("{\"code\":0,\"data\":{\"result\":[\"x\"]}}"),
				BasePullToRefreshListActivity.ACTION_PAGE);
		assertEquals(Arrays.asList("x"), adapter.getItems());

		screen.showPage(1);
		screen.addItems(new SafeJsonArray("[\"y\"]"));
		assertEquals(Arrays.asList("x", "y"), adapter.getItems());
		// An empty later page appends nothing and switches the footer to its no-more-data hint.
		screen.addItems(new SafeJsonArray("[]"));
		assertEquals(screen.getString(R.string.pull_to_refresh_no_more_data),
				((TextView) screen.findViewById(R.id.pull_to_load_footer_hint_textview)).getText().toString());

		// An answer with code 3 shows its message as a toast and leaves the items as they were.
		screen.onRequestResult(new ApiResponse("{\"code\":3,\"message\":\"server busy\"}"),
				BasePullToRefreshListActivity.ACTION_PAGE);
		assertEquals("server busy", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("x", "y"), adapter.getItems());
	}
}
