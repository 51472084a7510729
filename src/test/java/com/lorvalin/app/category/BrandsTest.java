/*
 * Tests brand browsing against the stub backend, using CategoryTestBase's categoryPage to reach a
 * category page from the app's start and started to read the next launched activity. The tests
 * cover the brand list on category page 1 and its letter side bar, the brand screen leading to a
 * brand's goods, a gift's goods list with paging at its end, and the error view with a retry on
 * tap. Each wait polls a condition through awaitTicking before the test reads views.
 */
package com.lorvalin.app.category;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.BrandListActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.PinPaiActivity;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.mode.ProductItem;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.views.MyListView;
import com.lorvalin.app.views.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandsTest extends CategoryTestBase {

	@Test
	public void theSideBarJumpsToALetterAndABrandOpensItsGoods() throws Exception {
		// Page 1 of the category pager holds the brand list.
		MainActivity main = categoryPage(1);
		MyListView list = (MyListView) main.findViewById(R.id.category_brand_lv);
		// Row 0 is the hot-brands header, and Cedar is row 3.
		awaitTicking(() -> list.getCount() == 4);
		assertEquals("热门品牌", ((Country) list.getItemAtPosition(0)).getCode());
		assertEquals("雪松/Cedar", ((Country) list.getItemAtPosition(3)).getName());

		// one row tall, the list shows the row the side bar's letter C (the 4th of 热A-Z) jumps to
		list.getLayoutParams().height = 40;
		list.requestLayout();
		SideBar bar = (SideBar) main.findViewById(R.id.category_brand_sidebar);
		// The side bar is split into 27 equal slots, 热 followed by A to Z. C is slot index 3,
		// spanning 3/27 to 4/27 of the height, so 3.5/27 is its middle.
		float y = bar.getHeight() * 3.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// Idling runs the scroll and the letter display posted by the touch before they are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("C", ((TextView) main.findViewById(R.id.show_char)).getText().toString());
		assertEquals(3, list.getFirstVisiblePosition());

		// With the list one row tall, child 0 is the Cedar row it jumped to, so the click opens
		// Cedar's goods with brandId 3.
		list.getChildAt(0).performClick();
		Intent goods = started(main);
		assertEquals(BrandListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("3", goods.getStringExtra("brandId"));
	}

	@Test
	public void theBrandPageOpensABrandsGoodsList() throws Exception {
		PinPaiActivity brands = Robolectric.buildActivity(PinPaiActivity.class).setup().get();
		ListView list = (ListView) brands.findViewById(R.id.lvContact);
		// Row 1 of the brand screen's five rows is opened, and the started intent is fed to
		// BrandListActivity as the system would; the goods screen is titled with the brand's name.
		awaitTicking(() -> list.getCount() == 5);
		list.getAdapter().getView(1, null, list).performClick();

		BrandListActivity goods = Robolectric.buildActivity(BrandListActivity.class, started(brands)).setup().get();
		ListView shown = ((PullToRefreshListView) goods.findViewById(R.id.refresh_lsitview)).getRefreshableView();
		awaitTicking(() -> shown.getCount() == 2);
		assertEquals("雪松/Cedar", ((TextView) goods.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aGiftListShowsItsGiftOpensItsGoodsAndLoadsTheNextPageAtItsEnd() throws Exception {
		// isActivity together with giftId puts BrandListActivity into gift mode, with the gift's
		// header above the goods.
		Intent intent = new Intent().putExtra("isActivity", true).putExtra("giftId", 7L).putExtra("giftName", "Travel pouch")
				.putExtra("activityName", "Spring gift");
		BrandListActivity goods = Robolectric.buildActivity(BrandListActivity.class, intent).setup().get();
		PullToRefreshListView refresh = (PullToRefreshListView) goods.findViewById(R.id.refresh_lsitview);
		ListView list = refresh.getRefreshableView();
		// The header counts as a row, so 1 + 4 means a first page of four goods.
		awaitTicking(() -> list.getCount() == 1 + 4);
		assertEquals("Travel pouch", ((TextView) goods.findViewById(R.id.header_gift_name)).getText().toString());

		// Selecting the last position and reporting an idle scroll makes the list load the next
		// page, which adds two goods.
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		awaitTicking(() -> list.getCount() == 1 + 6);

		// Position 1 is the first goods row under the header; it opens that goods item with its
		// SKU code as itemId.
		shadowOf(list).performItemClick(1);
		assertEquals(((ProductItem) list.getItemAtPosition(1)).getSkuCode(), started(goods).getStringExtra("itemId"));
		// Tapping the header opens the gift's detail screen, matched by class name, with the same
		// giftId. The filter bar stays hidden in gift mode.
		goods.findViewById(R.id.header_desc_layout).performClick();
		Intent gift = started(goods);
		assertEquals("com.lorvalin.app.activity.GiftDetailActivity", gift.getComponent().getClassName());
		assertEquals(7L, gift.getLongExtra("giftId", -1));
		assertTrue(goods.findViewById(R.id.filter_container).getVisibility() == View.GONE);
	}

	@Test
	public void aFailedLoadShowsTheErrorViewAndATapRetries() throws Exception {
		// A base URL under a path the stub does not serve makes the category requests fail, so the
		// error text appears.
		SharedPrefs.putString(ApiClient.KEY_BASE_URL, server.baseUrl() + "gone/");
		MainActivity main = categoryPage(1);
		TextView error = (TextView) main.findViewById(R.id.error_textView);
		awaitTicking(() -> main.getString(R.string.getfailed).equals(error.getText().toString()));

		// The working URL is restored before the tap, so the retry loads the four brands.
		SharedPrefs.putString(ApiClient.KEY_BASE_URL, server.baseUrl());
		main.findViewById(R.id.error_linearLayout).performClick();
		ListView brands = (ListView) main.findViewById(R.id.category_brand_lv);
		awaitTicking(() -> brands.getCount() == 4);
		// Idling lets the posted visibility change run before the error layout is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.error_linearLayout).getVisibility());
	}
}
