/*
 * Exercises a shop's screens under Robolectric against the server from BackendTest: the shop home,
 * its coupons, its profile pages and its goods list with add-to-cart. The shop helper opens
 * ShopActivity for a shopIdStr extra and returns once the shop name text is non-empty, which marks
 * the shop data as applied. The open, next and text helpers build an activity from an intent, take
 * its next started intent and read a TextView. Steps that need a user call login, which creates
 * amy in server.store and then hands her token and account to LiziApplication.
 */
package com.lorvalin.app.shop;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.LiziShopDetailActivity;
import com.lorvalin.app.activity.LiziShopSeachActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.LzShopGoodsListActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.ShopGoodSearchListActivity;
import com.lorvalin.app.activity.ShopIntroductionActivity;
import com.lorvalin.app.bean.GoodsItem;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends BackendTest {

	/**
	 * setup() takes the activity through its create-to-resume lifecycle, so its views exist by the
	 * time get() returns it.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Each call takes one intent off the shadow's queue, so two calls return two successive
	 * starts, and null once the queue is empty.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ShopActivity shop(String id) throws InterruptedException {
		ShopActivity shop = open(ShopActivity.class, new Intent().putExtra("shopIdStr", id));
		// An empty shop name means the shop response has not been applied yet, and every later
		// assertion reads views filled from that response.
		awaitTicking(() -> text(shop, R.id.text_shopname).length() > 0);
		return shop;
	}

	/** Signs amy in as the login screen does: her token saved and her account set. */
	private void login() {
		// The user must exist in the store before store.login can return the token the app then
		// keeps.
		server.store.addUser("amy", "secret");
		String token = server.store.login("amy", "secret");
		LiziApplication.getInstance().saveLogin("amy", token, false);
		// The account set on the application is a fresh UserAccount with only its username and
		// token filled in; its other fields keep their defaults.
		UserAccount user = new UserAccount();
		user.setUsername("amy");
		user.setToken(token);
		LiziApplication.getInstance().setUser(user);
	}

	@Test
	public void shopHomeShowsTheShopReceivesACouponAndOpensGoods() throws Exception {
		ShopActivity shop = shop("1");
		assertEquals("Aurel official store", text(shop, R.id.text_shopname));
		// The fan count is shown as the number followed directly by a fixed suffix, with no
		// separator.
		assertEquals("1280粉丝", text(shop, R.id.text_shopfansnum));
		assertEquals("3", text(shop, R.id.allgood_num));
		// Shop 1 has two coupons, each inflated as a child of coupon_item_layout, and the removal
		// test below depends on that count.
		assertEquals(2, ((ViewGroup) shop.findViewById(R.id.coupon_item_layout)).getChildCount());
		assertEquals(3, ((GridView) shop.findViewById(R.id.gv_facialmask)).getAdapter().getCount());
		assertEquals("Matte lipstick red", text(shop, R.id.recommend_shopname));

		View coupon = ((ViewGroup) shop.findViewById(R.id.coupon_item_layout)).getChildAt(0);
		coupon.findViewById(R.id.coupon_item).performClick();
		// A tap while logged out only starts LoginActivity, so login() runs and the same coupon
		// view is tapped again.
		assertEquals(LoginActivity.class.getName(), next(shop).getComponent().getClassName());
		login();
		coupon.findViewById(R.id.coupon_item).performClick();
		// The toast marks the end of the coupon request, so the row's label is read only after it
		// appears.
		awaitTicking(() -> "领取成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		View received = ((ViewGroup) shop.findViewById(R.id.coupon_item_layout)).getChildAt(0);
		assertEquals("已领取", ((TextView) received.findViewById(R.id.couponitem_isgettv)).getText().toString());
		// A new activity for shop 1 shows the same label, so the received state comes back from
		// the server and is not just kept in the first activity's views.
		ShopActivity reopened = shop("1");
		View again = ((ViewGroup) reopened.findViewById(R.id.coupon_item_layout)).getChildAt(0);
		assertEquals("已领取", ((TextView) again.findViewById(R.id.couponitem_isgettv)).getText().toString());

		// The remaining clicks go back to the first shop activity, which still works after the
		// second one was built.
		shop.findViewById(R.id.layout_hotleft).performClick();
		Intent hot = next(shop);
		assertEquals(GoodDetailActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals("6", hot.getStringExtra("itemId"));
		shop.findViewById(R.id.allgoods_layout).performClick();
		Intent all = next(shop);
		assertEquals(ShopGoodSearchListActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("1", all.getStringExtra("gethttptype"));
	}

	@Test
	public void couponsGoneFromTheServerLeaveTheShopWhenTapped() throws Exception {
		ShopActivity shop = shop("1");
		login();
		// Removing shop 1's coupons from the catalog after the page has loaded leaves both coupon
		// views on screen while the server no longer has them. String.valueOf lets the match work
		// whether shopId is stored as a number or a string.
		server.catalog.coupons.removeIf(coupon -> "1".equals(String.valueOf(coupon.get("shopId"))));
		ViewGroup coupons = (ViewGroup) shop.findViewById(R.id.coupon_item_layout);
		coupons.getChildAt(0).findViewById(R.id.coupon_item).performClick();
		// Counting toasts, rather than reading only the latest text, keeps the first tap's result
		// apart from the second's.
		awaitTicking(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
		// Each failed tap removes one coupon view, so the two views drop to one and then to none.
		assertEquals(1, coupons.getChildCount());
		coupons.getChildAt(0).findViewById(R.id.coupon_item).performClick();
		awaitTicking(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, coupons.getChildCount());
	}

	@Test
	public void anUnknownShopShowsTheServersMessage() throws Exception {
		ShopActivity shop = open(ShopActivity.class, new Intent().putExtra("shopIdStr", "9"));
		// Shop 9 is unknown, so the error layout appears with the server's message shown word for
		// word, while the pull-to-refresh content stays gone.
		awaitTicking(() -> shop.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
		assertEquals("no such item: 9", text(shop, R.id.error_textview));
		assertEquals(View.GONE, shop.findViewById(R.id.shop_pull_sv).getVisibility());
	}

	@Test
	public void shopDetailAndIntroductionShowTheProfile() throws Exception {
		ShopActivity shop = shop("1");
		shop.findViewById(R.id.shop_img).performClick();
		// The shop image starts the introduction screen, which is built here from the exact intent
		// the shop started.
		ShopIntroductionActivity intro = open(ShopIntroductionActivity.class, next(shop));
		awaitTicking(() -> text(intro, R.id.text_shopname).length() > 0);
		assertEquals("2014-03-18", text(intro, R.id.tv_date));
		assertEquals("上海·上海", text(intro, R.id.tv_address));
		assertEquals("5000.0", text(intro, R.id.tv_bond));
		assertEquals(3, ((ViewGroup) intro.findViewById(R.id.sku_list_layoutgood)).getChildCount());

		LiziShopDetailActivity detail = open(LiziShopDetailActivity.class, new Intent().putExtra("shopIdStr", "1"));
		awaitTicking(() -> text(detail, R.id.shop_name_view).length() > 0);
		assertEquals("Aurel official store", text(detail, R.id.shop_name_view));
		assertEquals("1280粉丝", text(detail, R.id.fans_count_view));
		assertEquals("405", text(detail, R.id.sales_view));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.scroll_label_layout)).getChildCount());
		detail.findViewById(R.id.serch_button).performClick();
		assertEquals(LiziShopSeachActivity.class.getName(), next(detail).getComponent().getClassName());
		// Starting the search from the detail screen also finishes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aShopsGoodsListPagesAndAddsToCart() throws Exception {
		// The shop's search icon is tapped, but its intent is not checked; the search screen is
		// opened directly with the same shopIdStr.
		shop("2").findViewById(R.id.iv_seach).performClick();
		LiziShopSeachActivity types = open(LiziShopSeachActivity.class, new Intent().putExtra("shopIdStr", "2"));
		GridView grid = (GridView) types.findViewById(R.id.shop_grid_view);
		// Tapping the first type cell leads to the goods list, and the intent it starts is reused
		// to open that list.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent masks = next(types);
		assertEquals(LzShopGoodsListActivity.class.getName(), masks.getComponent().getClassName());
		LzShopGoodsListActivity list = open(LzShopGoodsListActivity.class, masks);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.shoplist_listview);
		ListView goods = pull.getRefreshableView();
		awaitTicking(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);
		assertEquals("Hydrating sheet mask x5", ((GoodsItem) goods.getAdapter().getItem(0)).getTitle());
		// The second good hides its add-to-cart button, so only row 0 can be added below.
		assertEquals(View.GONE, goods.getAdapter().getView(1, null, goods).findViewById(R.id.product_add_cart).getVisibility());
		// An idle scroll state is passed to the pull view by hand, and the count staying at 2
		// shows that no further rows are appended.
		pull.onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, goods.getAdapter().getCount());

		goods.getAdapter().getView(0, null, goods).findViewById(R.id.product_add_cart).performClick();
		awaitTicking(() -> "已加入购物车".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		String cart = LiziApplication.getInstance().getCartId();
		// After the first add, the application holds a cart id that parses as a positive long; a
		// non-numeric id would throw here.
		assertTrue(Long.parseLong(cart) > 0);
		goods.getAdapter().getView(0, null, goods).performClick();
		// Tapping row 0 opens its detail with itemId 2, which is the good's server id and not its
		// list position.
		assertEquals("2", next(list).getStringExtra("itemId"));
	}
}
