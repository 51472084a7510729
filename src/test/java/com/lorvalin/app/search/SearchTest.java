/*
 * Covers search end to end against the stub server. It tests hot words, suggestions and a stored
 * history on the search screen, paging, price sorting, the brand filter and adding to the cart on
 * the results list, and a category list whose category cannot change. It also tests the
 * empty-result tip and search inside one shop. Screens are chained by building each next activity
 * from the intent the previous one started, read with next, and lists are checked through their
 * adapters once awaitTicking sees the expected count.
 */
package com.lorvalin.app.search;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziFragmentActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.SearchActivity;
import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.ShopGoodSearchListActivity;
import com.lorvalin.app.activity.ShopSearchActivity;
import com.lorvalin.app.bean.CategoryItem;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.bean.ProductInfo;
import com.lorvalin.app.bean.SkuData;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BackendTest {

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The pull-to-refresh widget wraps the real ListView whose adapter the tests read.
	 */
	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * Rows can hold either a category item or a product. Any other item type would fail the cast.
	 */
	private static String title(ListView list, int position) {
		Object item = list.getAdapter().getItem(position);
		return item instanceof CategoryItem ? ((CategoryItem) item).getTitle() : ((ProductInfo) item).getTitle();
	}

	@Test
	public void searchScreenShowsHotWordsKeepsHistoryAndOpensResults() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_search).performClick();
		SearchActivity search = open(SearchActivity.class, next(main));
		GridView hot = (GridView) search.findViewById(R.id.gv_hot);
		// Six hot words are expected from the stub server, and the first one's description is
		// mask.
		awaitTicking(() -> hot.getAdapter().getCount() == 6);
		assertEquals("mask", ((SkuData) hot.getAdapter().getItem(0)).getSkuDesc());

		// With an empty field, the cancel text acts as the search button and only asks for input.
		search.findViewById(R.id.cancel_textview).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		TextView field = (TextView) search.findViewById(R.id.clear_EditText);
		// Typing starts suggestions. For Mask there are two, the first being a goods name.
		field.setText("Mask");
		ListView words = (ListView) search.findViewById(R.id.search_listView);
		awaitTicking(() -> words.getAdapter().getCount() == 2);
		assertEquals("Hydrating sheet mask x5", ((Country) words.getAdapter().getItem(0)).getName());
		// With text present, the same button opens the results list with the word as
		// searchContent.
		search.findViewById(R.id.cancel_textview).performClick();
		Intent results = next(search);
		assertEquals(SearchListActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("Mask", results.getStringExtra("searchContent"));

		// A fresh search screen shows the history, so the word searched above must have been
		// stored. It is held once, as one row.
		SearchActivity again = open(SearchActivity.class, new Intent());
		ListView history = (ListView) again.findViewById(R.id.search_listView);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("Mask", ((Country) history.getAdapter().getItem(0)).getName());
		history.performItemClick(null, 0, 0);
		assertEquals("Mask", next(again).getStringExtra("searchContent"));
		// Clearing empties this screen's list, and the last line checks that a new screen also
		// starts empty, so the clear is kept.
		again.findViewById(R.id.clearnsearch_button).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(0, ((ListView) open(SearchActivity.class, new Intent()).findViewById(R.id.search_listView)).getAdapter().getCount());
	}

	@Test
	public void resultsPageSortFilterAndAddToCart() throws Exception {
		SearchListActivity results = open(SearchListActivity.class, new Intent().putExtra("isSearch", true).putExtra("searchContent", "a"));
		ListView goods = list(results, R.id.pullToRefreshListView1);
		awaitTicking(() -> goods.getAdapter().getCount() == 4);
		assertEquals("Hydrating sheet mask x5", title(goods, 0));
		// Selecting the last of the four rows and reporting the scroll as idle is what makes the
		// list load its next page, which brings the count to 6.
		goods.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		((PullToRefreshListView) results.findViewById(R.id.pullToRefreshListView1)).onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		awaitTicking(() -> goods.getAdapter().getCount() == 6);

		// The first tap on price sorts from page one again, with four rows and the foundation
		// first. The second tap turns the order round, and the mask comes first.
		results.findViewById(R.id.price_layout).performClick();
		awaitTicking(() -> "Liquid foundation 30ml".equals(title(goods, 0)) && goods.getAdapter().getCount() == 4);
		results.findViewById(R.id.price_layout).performClick();
		awaitTicking(() -> "Hydrating sheet mask x5".equals(title(goods, 0)));

		results.findViewById(R.id.goods_filter_item_layout_0).performClick();
		Intent filter = next(results);
		assertEquals(LiziFragmentActivity.class.getName(), filter.getComponent().getClassName());
		assertEquals(1, filter.getIntExtra("fragment_type", 0));
		// The brand ids 2,1,3 are stored in shared preferences before the filter screen opens, for
		// it to read.
		assertEquals("2,1,3", SharedPrefs.getString("brandIds", ""));
		// The chosen brand comes back as a Country under brand_data. Its name is shown with a
		// trailing arrow, and confirming cuts the list to that brand's two goods.
		shadowOf(results).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("brand_data", new Country("1", "奥瑞尔", null)));
		assertEquals("奥瑞尔>", ((TextView) results.findViewById(R.id.goods_filter_item_pinpai_tv)).getText().toString());
		results.findViewById(R.id.goods_filter_confirm_bt).performClick();
		awaitTicking(() -> goods.getAdapter().getCount() == 2 && "Foam cleanser 120ml".equals(title(goods, 0)));

		// Rows are built with getView because the list may not have laid them out. Adding succeeds
		// once the toast appears and a cart id other than 0 is held.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.product_add_cart).performClick();
		awaitTicking(() -> "已加入购物车".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNotEquals("0", LiziApplication.getInstance().getShopCartId());
		goods.getAdapter().getView(1, null, goods).performClick();
		// Tapping the second row opens goods detail for item 3.
		assertEquals("3", next(results).getStringExtra("itemId"));
	}

	@Test
	public void aCategoryListKeepsItsCategoryFixed() throws Exception {
		// With cateId and no isSearch, the list is a category list titled with content. The search
		// field is hidden and the category filter cannot be clicked.
		SearchListActivity results = open(SearchListActivity.class, new Intent().putExtra("content", "Skin care").putExtra("cateId", "1"));
		ListView goods = list(results, R.id.pullToRefreshListView1);
		awaitTicking(() -> goods.getAdapter().getCount() == 4);
		assertEquals("Skin care", ((TextView) results.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, results.findViewById(R.id.search_EditText).getVisibility());
		assertEquals("Skin care", ((TextView) results.findViewById(R.id.goods_filter_item_cate_tv)).getText().toString());
		assertTrue(!results.findViewById(R.id.goods_filter_item_layout_1).isClickable());
		// Reset clears the filters but keeps the fixed category.
		results.findViewById(R.id.goods_filter_reset_bt).performClick();
		assertEquals("Skin care", ((TextView) results.findViewById(R.id.goods_filter_item_cate_tv)).getText().toString());
	}

	@Test
	public void aKeywordWithoutGoodsShowsTheNoResultTip() throws Exception {
		SearchListActivity results = open(SearchListActivity.class, new Intent().putExtra("isSearch", true).putExtra("searchContent", "zzz"));
		// The null check keeps the condition from throwing while the empty view is not found yet.
		// The tip quotes the keyword, and the sort bar is hidden.
		awaitTicking(() -> results.findViewById(R.id.empty_text) != null && results.findViewById(R.id.empty_text).isShown());
		assertEquals("没有找到与“zzz”相关的商品", ((TextView) results.findViewById(R.id.empty_text)).getText().toString());
		assertEquals(View.GONE, results.findViewById(R.id.topselect_relativeLayout).getVisibility());
	}

	@Test
	public void shopSearchListsATypeAndSearchesTheShop() throws Exception {
		ShopActivity shop = open(ShopActivity.class, new Intent().putExtra("shopIdStr", "2"));
		awaitTicking(() -> "Beauty corner".equals(((TextView) shop.findViewById(R.id.text_shopname)).getText().toString()));
		shop.findViewById(R.id.iv_seach).performClick();
		ShopSearchActivity types = open(ShopSearchActivity.class, next(shop));
		GridView grid = (GridView) types.findViewById(R.id.shoptype_gv);
		assertEquals(2, grid.getAdapter().getCount());
		// The first shop type's view is built and clicked, which opens the shop's goods list for
		// type 12.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent typeList = next(types);
		assertEquals("12", typeList.getStringExtra("goodsType"));
		ShopGoodSearchListActivity masks = open(ShopGoodSearchListActivity.class, typeList);
		ListView maskList = list(masks, R.id.pullToRefreshListView);
		awaitTicking(() -> maskList.getAdapter().getCount() == 2);
		assertEquals("Hydrating sheet mask x5", title(maskList, 0));

		types.findViewById(R.id.seach_layout).performClick();
		// A search started from the shop stays in the shop. It opens ShopGoodSearchListActivity,
		// not the general results, and that screen shows the keyword in its own field.
		SearchActivity search = open(SearchActivity.class, next(types));
		((TextView) search.findViewById(R.id.clear_EditText)).setText("foundation");
		search.findViewById(R.id.cancel_textview).performClick();
		Intent inShop = next(search);
		assertEquals(ShopGoodSearchListActivity.class.getName(), inShop.getComponent().getClassName());
		ShopGoodSearchListActivity found = open(ShopGoodSearchListActivity.class, inShop);
		ListView foundList = list(found, R.id.pullToRefreshListView);
		awaitTicking(() -> foundList.getAdapter().getCount() == 1);
		assertEquals("Liquid foundation 30ml", title(foundList, 0));
		assertEquals("foundation", ((TextView) found.findViewById(R.id.search_EditText)).getText().toString());
	}
}
