/*
 * Exercises the wallet screens as a signed-in user against the stub server. It covers redeeming a
 * coupon code, and coupon lists split into an unused page and a used-or-expired page that can be
 * cleared. It also covers the newcomer coupon's link to the platform coupon page, the bonus earned
 * by sharing an order, the monthly privilege gift, and the balance and coin records opened from
 * the me tab. Data is seeded through WalletApi on the inherited server, and logIn, click, type,
 * text and started come from MeTestBase. Pager pages are found by fragment tag: either a fixed
 * name or the tag FragmentPagerAdapter builds from the pager id and the position.
 */
package com.lorvalin.app.wallet;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.BalanceActivity;
import com.lorvalin.app.activity.BonusActivity;
import com.lorvalin.app.activity.BonusCouponActivity;
import com.lorvalin.app.activity.BonusShareActivity;
import com.lorvalin.app.activity.CouponActivity;
import com.lorvalin.app.activity.FreshManCouponActivity;
import com.lorvalin.app.activity.LiziMoneyActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.MyPrivilegeActivity;
import com.lorvalin.app.activity.SixtySuccessActivity;
import com.lorvalin.app.me.MeTestBase;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.stubserver.Store;
import com.lorvalin.stubserver.WalletApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends MeTestBase {

	/** The text of a list row's view. */
	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the unwrapped adapter, so position 0 is the first data item
		// even when a footer is attached.
		return ((TextView) items(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The list's own items, without the pull-to-refresh footer. */
	private static ListAdapter items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A ListView with header or footer views wraps its adapter in HeaderViewListAdapter.
		// Unwrapping it makes getCount count only the data rows, not the footer.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Shows a page of the pager and returns the coupon list of its fragment (tag). */
	private static ListView page(FragmentActivity activity, int pagerId, int page, String tag) {
		((ViewPager) activity.findViewById(pagerId)).setCurrentItem(page);
		// Idling lets the pager attach the page's fragment before that fragment is looked up by
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return (ListView) fragment.getView().findViewById(R.id.coupons_listview);
	}

	private static String switcher(int pagerId, int page) {
		// Matches the tag FragmentPagerAdapter gives its fragments; for example, page 1 of a pager
		// with id 7 is tagged android:switcher:7:1.
		return "android:switcher:" + pagerId + ":" + page;
	}

	@Test
	public void couponAddedByCodeShowsInTheGoodsCoupons() throws Exception {
		logIn("amy");
		ActivityController<BonusCouponActivity> controller = Robolectric.buildActivity(BonusCouponActivity.class).setup();
		BonusCouponActivity coupons = controller.get();
		click(coupons, R.id.icon_menu);
		Activity exchange = started(coupons);
		// An unknown code must show the error view before a valid code is tried.
		type(exchange, R.id.ticket_edittext, "NOCODE");
		click(exchange, R.id.ticket_button);
		await(() -> exchange.findViewById(R.id.ticket_error).getVisibility() == View.VISIBLE);

		type(exchange, R.id.ticket_edittext, "goods1");
		click(exchange, R.id.ticket_button);
		await(() -> exchange.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
		assertEquals("Foam cleanser 120ml", text(exchange, R.id.goods_intro));
		// The view button closes the exchange screen.
		click(exchange, R.id.view_button);
		assertTrue(exchange.isFinishing());

		// After a pause and a resume, the coupon screen is expected to be on page 2, where the
		// newly added goods coupon must be listed.
		controller.pause().resume();
		assertEquals(2, ((ViewPager) coupons.findViewById(R.id.viewpager)).getCurrentItem());
		ListView goods = page(coupons, R.id.viewpager, 2, "ExchangeTicketFragment");
		await(() -> goods.getAdapter().getCount() == 1);
		assertEquals("Goods voucher: Foam cleanser 120ml", row(goods, 0, R.id.coupon_title));
	}

	@Test
	public void couponsUnusedThenUsedAndExpiredWhichCanBeCleared() throws Exception {
		Store.User amy = logIn("amy");
		WalletApi wallet = WalletApi.of(server);
		// The fourth give argument is shown as the spending threshold: 99 gives 满99元可用 and 0 gives
		// 无门槛. The coupon given -1 in fifth place is the one listed as expired.
		wallet.give(amy, "shop", 10, 99, 30, "Store coupon", 1, "");
		// give returns a map whose id is passed to use, so this second coupon ends up on the
		// invalid page as used.
		wallet.use(amy, wallet.give(amy, "shop", 20, 199, 30, "Store coupon", 2, "").get("id"));
		wallet.give(amy, "shop", 5, 0, -1, "Store coupon", 1, "");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView unused = page(coupons, R.id.coupon_pager, 0, switcher(R.id.coupon_pager, 0));
		// Only the first coupon is neither used nor expired, hence a count of 1.
		await(() -> unused.getAdapter().getCount() == 1);
		assertEquals("满99元可用", row(unused, 0, R.id.coupon_limit));

		ListView invalid = page(coupons, R.id.coupon_pager, 1, switcher(R.id.coupon_pager, 1));
		await(() -> invalid.getAdapter().getCount() == 2);
		// On the invalid page the expired coupon comes first and the used one second.
		assertEquals("已过期", row(invalid, 0, R.id.coupon_status));
		assertEquals("已使用", row(invalid, 1, R.id.coupon_status));
		assertEquals("无门槛", row(invalid, 0, R.id.coupon_limit));
		click(coupons, R.id.filter_textView);
		// Confirming the clear dialog must empty the invalid list and hide the filter control.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
		await(() -> invalid.getAdapter().getCount() == 0);
		assertEquals(View.GONE, coupons.findViewById(R.id.filter_textView).getVisibility());
	}

	@Test
	public void freshmanCouponLeadsToThePlatformCouponsAndBonusesAreListed() throws Exception {
		Store.User amy = logIn("amy");
		// This single platform coupon is the one the coupon screen's page 1 and the bonus list are
		// both expected to show.
		WalletApi.of(server).give(amy, "platform", 20, 100, 30, "Newcomer coupon", "", "");
		Activity freshman = Robolectric.buildActivity(FreshManCouponActivity.class,
				new Intent().putExtra("freshmanUrl", server.baseUrl() + "images/freshman.png")).setup().get();
		click(freshman, R.id.view_confirm);
		Intent next = shadowOf(freshman).getNextStartedActivity();
		// switchIndex 1 is the platform page that the coupon screen, built from this same intent,
		// is then checked on.
		assertEquals(1, next.getIntExtra("switchIndex", 0));
		BonusCouponActivity coupons = Robolectric.buildActivity(BonusCouponActivity.class, next).setup().get();
		ListView platform = page(coupons, R.id.viewpager, 1, "BonusFragment");
		await(() -> platform.getAdapter().getCount() == 1);

		BonusActivity bonuses = Robolectric.buildActivity(BonusActivity.class).setup().get();
		ListView current = page(bonuses, R.id.bonus_pager, 0, switcher(R.id.bonus_pager, 0));
		await(() -> current.getAdapter().getCount() == 1);
		assertEquals("Newcomer coupon", row(current, 0, R.id.coupon_title));
	}

	@Test
	public void sharingAnOrderTellsTheBonusItEarns() throws Exception {
		logIn("amy");
		// The server reports a total of 99.0 only for order T7 and null for any other order; for
		// that order the share screen must state 获得5元.
		WalletApi.of(server).orderTotal = (user, orderId) -> orderId.equals("T7") ? 99.0 : null;
		Activity share = Robolectric.buildActivity(BonusShareActivity.class, new Intent().putExtra("tradeId", "T7"))
				.setup().get();
		await(() -> text(share, R.id.bonus_share_text).contains("获得5元"));
	}

	@Test
	public void privilegeGiftIsReceivedOncePerMonth() throws Exception {
		logIn("amy");
		MyPrivilegeActivity privilege = Robolectric.buildActivity(MyPrivilegeActivity.class).setup().get();
		ListView gifts = (ListView) privilege.findViewById(R.id.my_privilege_lv);
		// The adapter appears only after the gift list has loaded, so waiting for it marks the end
		// of the load.
		await(() -> gifts.getAdapter() != null);
		assertEquals(1, gifts.getAdapter().getCount());
		gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.privilege_receive).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
		await(() -> shadowOf(privilege).peekNextStartedActivity() != null);
		Intent success = shadowOf(privilege).getNextStartedActivity();
		assertEquals(SixtySuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("Hydrating sheet mask x5", success.getStringExtra("goodsName"));
		// A freshly built row has its receive button disabled once the gift has been taken.
		await(() -> !gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.privilege_receive).isEnabled());
	}

	@Test
	public void balanceAndCoinRecordsAreListed() throws Exception {
		Store.User amy = logIn("amy");
		// A refund of 20 and an order charge of -5.5 give two balance records. The later one,
		// -5.5, is expected at row 0 with two decimals, and the number column joins type and order
		// id with a colon.
		WalletApi.of(server).credit(amy, 20, "refund", "T1");
		WalletApi.of(server).credit(amy, -5.5, "order", "T2");
		WalletApi.of(server).coins(amy, 30, "comment", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tab_me);
		click(main, R.id.yuelayout);
		Activity balance = started(main);
		assertTrue(balance instanceof BalanceActivity);
		ListView records = ((PullToRefreshListView) balance.findViewById(R.id.list_view)).getRefreshableView();
		await(() -> items(records).getCount() == 2);
		assertEquals("-5.50", row(records, 0, R.id.money));
		assertEquals("refund:T1", row(records, 1, R.id.number));

		// main still shows the me tab, so the coin entry can be clicked there as well.
		click(main, R.id.jifenlayout);
		Activity coins = started(main);
		assertTrue(coins instanceof LiziMoneyActivity);
		ListView coinList = ((PullToRefreshListView) coins.findViewById(R.id.list)).getRefreshableView();
		await(() -> items(coinList).getCount() == 1);
		// Coin amounts are shown with an explicit plus sign.
		assertEquals("+30", row(coinList, 0, R.id.money));
	}
}
