/*
 * Tests the shopping cart screen against the stub backend that BackendTest provides. setUp creates
 * user amy and her cart on the stub server and saves her login in the app. A test fills the cart
 * through the stub's CartApi, opens the cart tab from MainActivity and waits until the list has
 * loaded. It then reads CartAdapter's rows and the screen's text views, and presses buttons inside
 * rows through tap. Where a change must be saved, the stub server's cart lines are checked
 * directly. The tests cover grouping by shop and promotion, totals, checking and unchecking,
 * counts, deleting, coupons, settling, the empty, offline and logged-out states, and the cart
 * screen on its own.
 */
package com.lorvalin.app.cart;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.views.CartCouponDialog;
import com.lorvalin.app.activity.CartActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.MyFragmentActivity;
import com.lorvalin.app.activity.OrderConfirmActivity;
import com.lorvalin.app.adapter.CartAdapter;
import com.lorvalin.app.bean.CartEntry;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.stubserver.CartApi;
import com.lorvalin.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends BackendTest {

	/**
	 * amy's cart on the stub server, read by tests to confirm what the app saved; its lines keep
	 * the order in which fill added them.
	 */
	private CartApi.Cart cart;
	/**
	 * The activity that view, text and adapter search in; it must be assigned before any of them
	 * is called.
	 */
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		Store.User amy = server.store.addUser("amy", "secret");
		cart = CartApi.of(server).cartOf(amy);
		// Saving the token the stub issued makes the app's cart requests run as amy.
		LiziApplication.getInstance().saveLogin("amy", server.store.login("amy", "secret"), false);
	}

	/** Cleanser x2 (plain) and lipstick (full reduce) of shop 1; foundation (full gift) and a mask (2 for 89) of shop 2. */
	private void fill() {
		// The order of the adds sets the indices of cart.lines: 0 is goods 1 (the cleanser) and 3
		// is goods 2 (the mask), which later tests rely on.
		CartApi api = CartApi.of(server);
		api.add(cart, "1", 2);
		api.add(cart, "3", 1);
		api.add(cart, "4", 1);
		api.add(cart, "2", 1);
	}

	/** The cart tab, tapped from MainActivity, once its list has loaded. */
	private void openCartTab() throws InterruptedException {
		screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen.findViewById(R.id.main_tab_cart).performClick();
		// The wait ends once the list has rows or the empty view is visible, so it also works for
		// a cart with nothing in it.
		await(() -> adapter() != null && (adapter().getCount() > 0 || view(R.id.empty).getVisibility() == View.VISIBLE));
	}

	private View view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private CartAdapter adapter() {
		PullToRefreshListView list = (PullToRefreshListView) view(R.id.shopcart_listview);
		// Null until the cart fragment's list is in the layout, so the wait in openCartTab can
		// poll before the tab has been built.
		return list == null ? null : (CartAdapter) list.getRefreshableView().getAdapter();
	}

	private List<CartEntry.EntryType> types() {
		List<CartEntry.EntryType> types = new ArrayList<>();
		for (CartEntry entry : adapter().getData()) {
			types.add(entry.getType());
		}
		return types;
	}

	/** Taps the view id in the row of the cart line whose goods id is goodsId (or of the shop row of shop goodsId). */
	private void tap(CartEntry.EntryType type, String goodsId, int id) {
		CartAdapter adapter = adapter();
		// Each row view is built fresh with no convertView, and the click goes to the listeners
		// the adapter binds to that view. Shop rows match on the shop id and every other row type
		// on the goods' SKU id. If no row matches, an AssertionError is thrown.
		ListView list = ((PullToRefreshListView) view(R.id.shopcart_listview)).getRefreshableView();
		for (int i = 0; i < adapter.getCount(); i++) {
			CartEntry entry = adapter.getItem(i);
			if (entry.getType() == type && goodsId.equals(type == CartEntry.EntryType.SHOP
					? entry.getShop().getId() : entry.getGood().getSkuId())) {
				adapter.getView(i, null, list).findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + type + " " + goodsId);
	}

	@Test
	public void cartTabGroupsTheLinesByShopUnderTheirPromotionsWithTotalAndBadge() throws Exception {
		fill();
		openCartTab();

		CartEntry.EntryType S = CartEntry.EntryType.SHOP, G = CartEntry.EntryType.GOOD,
				A = CartEntry.EntryType.GOOD_ACTIVITY;
		// Expected row order: shop 1, its full-reduce row, the lipstick under it and the plain
		// cleanser; then shop 2, its full-gift row, the foundation, its gift row, the NYNJ row and
		// the mask.
		assertEquals(List.of(S, CartEntry.EntryType.FULLREDUCE, A, G, S, CartEntry.EntryType.FULLGIFT, A,
				CartEntry.EntryType.GOOD_GIFT, CartEntry.EntryType.NYNJ, A), types());
		// 2 x 59 + (129 - 10) + 199 + one mask of "2 for 89" at 49.90
		assertEquals("¥485.90", text(R.id.total_money));
		// 5 is the number of pieces: 2 cleansers plus the lipstick, the foundation and the mask.
		// The button, the title and the tab badge all show it.
		assertEquals("结算(5)", text(R.id.buy));
		assertEquals("购物车5", text(R.id.title_text));
		assertEquals("5", text(R.id.main_cart_badge));
		// Row 1 is the full-reduce row. 129 plus the 70.00 still needed is 199, the amount that
		// brings 30 off instead of 10.
		View reduceRow = adapter().getView(1, null, null);
		assertEquals("已优惠10元，再购70.00元即减30元", ((TextView) reduceRow.findViewById(R.id.activity_text)).getText().toString());
	}

	@Test
	public void checkingOneAShopOrAllChangesTheTotalAndTheGift() throws Exception {
		fill();
		openCartTab();

		// Unchecking the lipstick removes its 119 after the reduction: 485.90 - 119 = 366.90. Once
		// any line is unchecked, select-all is cleared.
		tap(CartEntry.EntryType.GOOD_ACTIVITY, "3", R.id.item_good_select);
		assertEquals("¥366.90", text(R.id.total_money));
		assertFalse(view(R.id.all_select).isSelected());

		// Unchecking shop 2 leaves only the two cleansers, 2 x 59 = 118.00. Without the foundation
		// the gift row disappears.
		tap(CartEntry.EntryType.SHOP, "2", R.id.item_shop_select);
		assertEquals("¥118.00", text(R.id.total_money));
		assertEquals("结算(2)", text(R.id.buy));
		assertFalse(types().contains(CartEntry.EntryType.GOOD_GIFT));

		// Select-all checks every line again, so the first total and the gift row come back.
		view(R.id.all_select).performClick();
		assertEquals("¥485.90", text(R.id.total_money));
		assertTrue(types().contains(CartEntry.EntryType.GOOD_GIFT));
	}

	@Test
	public void changingACountIsSavedAndRepricedKeepingTheChecks() throws Exception {
		fill();
		openCartTab();

		tap(CartEntry.EntryType.GOOD_ACTIVITY, "2", R.id.item_good_number_add);
		// two masks make one group of "2 for 89"
		await(() -> "¥525.00".equals(text(R.id.total_money)));
		assertEquals(2, cart.lines.get(3).count);
		assertEquals("6", text(R.id.main_cart_badge));

		// The cleanser is unchecked before the lipstick is changed, to show that repricing after a
		// count change keeps each line's check.
		tap(CartEntry.EntryType.GOOD, "1", R.id.item_good_select);
		tap(CartEntry.EntryType.GOOD_ACTIVITY, "3", R.id.item_good_number_add);
		// 2 x 129 - 30 + 199 + 89, the cleanser still unchecked
		await(() -> "¥516.00".equals(text(R.id.total_money)));

		// The foundation is at 1, so lowering it is refused on the spot with a toast; the
		// assertion runs without waiting for any request.
		tap(CartEntry.EntryType.GOOD_ACTIVITY, "4", R.id.item_good_number_lower);
		assertEquals("对不起，该商品数量不能再减了哦", ShadowToast.getTextOfLatestToast());
		// The stub server's stock of the cleanser line is set to 2, so a third cleanser is
		// refused. The server's message appears as a toast and the saved count stays 2.
		cart.lines.get(0).goods.put("stock", 2);
		tap(CartEntry.EntryType.GOOD, "1", R.id.item_good_number_add);
		await(() -> "only 2 in stock".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, cart.lines.get(0).count);
	}

	@Test
	public void deletingInEditModeRemovesTheCheckedLines() throws Exception {
		fill();
		openCartTab();

		// The menu icon switches to edit mode, where the button deletes instead of settling and
		// starts with nothing checked.
		view(R.id.icon_menu).performClick();
		assertEquals("删除(0)", text(R.id.buy));
		tap(CartEntry.EntryType.GOOD, "1", R.id.item_good_select);
		tap(CartEntry.EntryType.GOOD_ACTIVITY, "3", R.id.item_good_select);
		view(R.id.buy).performClick();

		// Deleting the cleanser and lipstick lines leaves two lines on the server. The 6 rows are
		// shop 2, full-gift, foundation, gift, NYNJ and mask. Afterwards the button shows 结算
		// again.
		await(() -> cart.lines.size() == 2 && adapter().getCount() == 6);
		assertEquals("2", text(R.id.main_cart_badge));
		assertEquals("结算(2)", text(R.id.buy));
	}

	@Test
	public void aShopsCouponsAreShownAndReceivedFromTheCart() throws Exception {
		fill();
		openCartTab();

		// The coupon button of shop 1's row loads that shop's coupons into a CartCouponDialog, so
		// the test waits for the dialog to appear.
		tap(CartEntry.EntryType.SHOP, "1", R.id.item_shop_coupon);
		await(() -> ShadowDialog.getLatestDialog() instanceof CartCouponDialog);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		android.view.ViewGroup list = (android.view.ViewGroup) dialog.findViewById(R.id.cart_coupon_list);
		assertEquals(2, list.getChildCount());
		assertEquals("满99.00元可用", ((TextView) list.getChildAt(0).findViewById(R.id.cart_coupon_condition)).getText());

		// Receiving the first coupon relabels only that coupon's button; the second still offers
		// to receive.
		list.getChildAt(0).findViewById(R.id.cart_coupon_receive).performClick();
		await(() -> "已领取".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.cart_coupon_receive)).getText()));
		assertEquals("领取", ((TextView) list.getChildAt(1).findViewById(R.id.cart_coupon_receive)).getText().toString());

		// opened again, the server keeps it received
		tap(CartEntry.EntryType.SHOP, "1", R.id.item_shop_coupon);
		// The wait must see a new dialog instance; otherwise it could pass on the closed one,
		// which still reads 已领取.
		await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof CartCouponDialog);
		// findViewById returns the first matching view, which is the first coupon's button.
		TextView first = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cart_coupon_receive);
		assertEquals("已领取", first.getText().toString());
	}

	@Test
	public void settleOpensOrderConfirmationWithTheCheckedLines() throws Exception {
		fill();
		openCartTab();
		// Only the foundation, goods id 4, is unchecked before settling.
		tap(CartEntry.EntryType.GOOD_ACTIVITY, "4", R.id.item_good_select);

		view(R.id.buy).performClick();

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
		String ids = next.getStringExtra("lineItemIds");
		List<String> expected = new ArrayList<>();
		for (CartApi.Line line : cart.lines) {
			// The extra must list the line ids of every line except the foundation's. Both sides
			// are sorted and empty pieces are dropped, so neither their order nor a trailing comma
			// changes the result.
			if (!line.goods.get("id").equals(4)) {
				expected.add(String.valueOf(line.id));
			}
		}
		assertEquals(expected.stream().sorted().toList(),
				java.util.Arrays.stream(ids.split(",")).filter(s -> !s.isEmpty()).sorted().toList());
	}

	@Test
	public void emptyCartOfflineAndLoggedOutStates() throws Exception {
		// With nothing added, the cart is empty for a logged-in user, and the login button stays
		// hidden.
		openCartTab();
		assertEquals("购物车还是空的，去逛逛吧", text(R.id.empty_text));
		assertEquals(View.GONE, view(R.id.go_login).getVisibility());

		LiziApplication app = LiziApplication.getInstance();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		openCartTab();
		assertEquals("当前网络不可用，请检查网络设置", text(R.id.empty_text));
		assertEquals(View.GONE, view(R.id.go_login).getVisibility());

		// With the login cleared, the tab asks the user to log in again, and its button opens
		// LoginActivity.
		app.clearLoginInfo();
		openCartTab();
		assertEquals("请重新登录", text(R.id.empty_text));
		view(R.id.go_login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCartScreenOnItsOwnShowsBackAndLoads() throws Exception {
		fill();
		// Both hosts receive fragment_type 0 and must show all 10 rows of the filled cart together
		// with the back arrow. Assigning screen makes the helpers look in the host being tested.
		Intent intent = new Intent().putExtra("fragment_type", 0);
		for (Class<? extends FragmentActivity> type : List.of(CartActivity.class, MyFragmentActivity.class)) {
			screen = Robolectric.buildActivity(type, intent).setup().get();
			await(() -> adapter() != null && adapter().getCount() == 10);
			assertEquals(View.VISIBLE, view(R.id.arrow_layout).getVisibility());
		}
	}
}
