/*
 * Tests the brand and price filters. BrandFilterActivity, opened with empty brandId and priceId,
 * must hand back the brand and price that were tapped as its RESULT_OK answer. For a category's
 * goods list, choose performs each start-for-result round trip by hand: it opens the filter page,
 * taps an option and passes the page's result back, after which the list is narrowed.
 */
package com.lorvalin.app.category;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.BrandFilterActivity;
import com.lorvalin.app.activity.BrandListActivity;
import com.lorvalin.app.activity.MyFragmentActivity;
import com.lorvalin.app.mode.ProductItem;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest extends CategoryTestBase {

	@Test
	public void theFilterScreenAnswersTheChosenBrandAndPrice() throws Exception {
		Intent intent = new Intent().putExtra("brandId", "").putExtra("priceId", "");
		BrandFilterActivity filter = Robolectric.buildActivity(BrandFilterActivity.class, intent).setup().get();
		ListView brands = (ListView) filter.findViewById(R.id.lvContact);
		awaitTicking(() -> brands.getCount() == 5);
		// Tapping row 1 shows that row's check mark; this is the brand returned as brandId 3.
		brands.getChildAt(1).performClick();
		awaitTicking(() -> brands.getChildAt(1).findViewById(R.id.brand_check).getVisibility() == View.VISIBLE);

		// The price tab is opened first; its second option is the one returned as priceId 2.
		filter.findViewById(R.id.jiage_textview).performClick();
		filter.findViewById(R.id.pricetwo_textView).performClick();
		assertEquals(View.VISIBLE, filter.findViewById(R.id.pricetwo_image).getVisibility());
		// The menu text confirms, and the screen sets its result for the caller.
		filter.findViewById(R.id.text_menu).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertEquals("3", shadowOf(filter).getResultIntent().getStringExtra("brandId"));
		assertEquals("2", shadowOf(filter).getResultIntent().getStringExtra("priceId"));
	}

	@Test
	public void brandAndPriceFiltersNarrowACategorysGoods() throws Exception {
		Intent intent = new Intent().putExtra("cateId", "1").putExtra("content", "Skin care");
		BrandListActivity goods = Robolectric.buildActivity(BrandListActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) goods.findViewById(R.id.refresh_lsitview)).getRefreshableView();
		// Category 1 shows four goods before any filter is applied.
		awaitTicking(() -> list.getCount() == 4);

		// Each choose call leaves the answer with the goods screen, and the OK button applies
		// both; only one of the four goods matches.
		choose(goods, R.id.brand_layout, "花漾/Blossom");
		choose(goods, R.id.price_layout, "100-199元");
		goods.findViewById(R.id.filter_ok_btn).performClick();

		awaitTicking(() -> list.getCount() == 1);
		assertEquals("Gentle cleansing oil", ((ProductItem) list.getItemAtPosition(0)).getName());
	}

	/** Opens the filter page of a row of the filter menu, taps the option named and hands its answer back. */
	private static void choose(BrandListActivity goods, int row, String option) throws Exception {
		// The row's click starts the filter page for a result; the test builds that page from the
		// same intent, as the system would.
		goods.findViewById(row).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(goods).getNextStartedActivityForResult();
		MyFragmentActivity page = Robolectric.buildActivity(MyFragmentActivity.class, pick.intent).setup().get();
		ListView options = (ListView) page.findViewById(R.id.filter_list);
		// More than one option must be listed before the search, since the page has loaded by
		// then.
		awaitTicking(() -> options.getCount() > 1);
		// Options are compared to the name by equals, so the adapter's items are the option names;
		// every matching option is tapped.
		for (int i = 0; i < options.getCount(); i++) {
			if (option.equals(options.getItemAtPosition(i))) {
				options.performItemClick(null, i, i);
			}
		}
		// The original request intent and the page's own result code and data are handed back, as
		// onActivityResult would receive them.
		shadowOf(goods).receiveResult(pick.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}
}
