/*
 * Covers the flash-sale and home screens under Robolectric. SixtyTestBase pins the server clock
 * one second into a round and supplies login, started and advertPicturesCached. Each test builds a
 * screen, waits with await for data to fill it, and triggers a tap. It then takes the resulting
 * intent with started, which skips starts of other classes, and builds the next screen from that
 * intent. Cart checks through CartApi read the user field that login sets, so tests that count the
 * cart call login first. The advert flow is resumed by passing each child's result code back with
 * receiveResult.
 */
package com.lorvalin.app.sixty;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodsDetailActivity;
import com.lorvalin.app.activity.GuideActivity;
import com.lorvalin.app.activity.LizHomePopupAdvertisementActivity;
import com.lorvalin.app.activity.LiziFullAdvertisementActivity;
import com.lorvalin.app.activity.LiziSixExchangeShareActivity;
import com.lorvalin.app.activity.LiziSplash;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.SixBuyingListActivity;
import com.lorvalin.app.activity.SixBuyingSuccessActivity;
import com.lorvalin.app.activity.SixtyExchangeShareActivity;
import com.lorvalin.app.activity.SixtySuccessActivity;
import com.lorvalin.app.activity.SkuActivity;
import com.lorvalin.app.activity.WebViewActivity;
import com.lorvalin.app.fragment.PostageFreeFragment;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.views.VerificationDialog;
import com.lorvalin.stubserver.CartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SixtyTest extends SixtyTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void homeTabRobsTheRoundsGoodsAndRefusesSoldOut() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
		await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// The clock sits 1000 ms past a multiple of 60000 ms, so a one-minute round has 59 s left,
		// which is the countdown shown.
		assertEquals("59", text(tab, R.id.tv_countdown));

		((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.sixty_goods_rob).performClick();
		Intent success = started(main, SixtySuccessActivity.class);
		// The saving passed to the success screen is the original price minus the sale price,
		// 59.00 - 19.90 = 39.10. It is compared within 0.001 because both values are doubles.
		assertEquals(59.00 - 19.90, success.getDoubleExtra("money", 0), 0.001);
		assertEquals(1, CartApi.of(server).cartOf(user).count());

		// The third page holds the round's sold-out good.
		View soldOut = ((View) pager.getAdapter().instantiateItem(pager, 2)).findViewById(R.id.sixty_goods_rob);
		assertFalse(soldOut.isEnabled());
		// performClick calls the listener even on a disabled view, so this checks that the tap is
		// refused with a dialog; the cart count stays at 1.
		soldOut.performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof VerificationDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("本轮已抢光，下轮再来", ((VerificationDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString());
		assertEquals(1, CartApi.of(server).cartOf(user).count());
	}

	@Test
	public void recommendedGoodsFlyIntoTheCartAndOnesWithSeveralSkusOpenThePicker() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup goods = (ViewGroup) main.findViewById(R.id.goods_view_container);
		await(() -> goods.getChildCount() > 0);
		goods.getChildAt(0).findViewById(R.id.iv_add_to_cart).performClick();
		// The animation layer appearing on the decor view marks the add as done, before the cart
		// id and the badge are read.
		await(() -> main.getWindow().getDecorView().findViewById(R.id.anim_layer) != null);
		assertTrue(Long.parseLong(LiziApplication.getInstance().getCartId()) > 0);
		TextView badge = (TextView) main.findViewById(R.id.main_cart_badge);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// The third recommended good is not added directly; the tap starts SkuActivity for item 3.
		goods.getChildAt(2).findViewById(R.id.iv_add_to_cart).performClick();
		assertEquals("3", started(main, SkuActivity.class).getStringExtra("itemId"));
	}

	@Test
	public void menuEntriesOpenTheirPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView menu = (GridView) main.findViewById(R.id.gv_menu);
		await(() -> menu.getCount() == 4);
		// The menu listener receives null as the view and still acts on position 1.
		menu.performItemClick(null, 1, 1);
		assertTrue(shownPage(started(main, WebViewActivity.class)).contains("Foam cleanser 120ml \u00a519.90"));
		menu.performItemClick(null, 2, 2);
		assertTrue(shownPage(started(main, WebViewActivity.class)).contains("满150送面膜"));
	}

	/**
	 * Builds the WebViewActivity that a menu entry started and returns its page text through
	 * BackendTest's page helper.
	 */
	private static String shownPage(Intent intent) throws Exception {
		Activity shown = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		return page((WebView) shown.findViewById(R.id.webview_content));
	}

	@Test
	public void homeShowsTheFirstGoodsPageAgainAfterATabSwitch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for four goods first lets the home screen's first load finish before the tab is
		// switched away.
		await(() -> ((ViewGroup) main.findViewById(R.id.goods_view_container)).getChildCount() == 4);
		main.findViewById(R.id.main_tab_category).performClick();
		// Idling the main looper runs the work posted by the tab click, so each switch settles
		// before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_tab_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup goods = (ViewGroup) main.findViewById(R.id.goods_view_container);
		await(() -> goods.getChildCount() == 4);
		// After returning to home, the first child is again the first goods item, so the list
		// starts over from its first page.
		assertEquals("Foam cleanser 120ml", text(goods.getChildAt(0), R.id.tv_name));
	}

	@Test
	public void splashAdvertsShowOnTheHomeFullScreenThenThePopup() throws Exception {
		// With the guide marked as shown, the splash's next screen is MainActivity, which started
		// waits for below.
		SharedPrefs.putBoolean(GuideActivity.KEY_GUIDE_SHOWN, true);
		LiziSplash splash = Robolectric.buildActivity(LiziSplash.class).setup().get();
		// The splash is only moved on once every cached advert has its picture in the disk cache
		// and at least one advert is stored.
		await(SixtyTestBase::advertPicturesCached);
		// Advancing the main looper by 3 s runs any work the splash scheduled within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup().get();
		Intent full = started(main, LiziFullAdvertisementActivity.class);
		// null here shows that main has started only the full-screen advert and holds back the
		// popup until that advert returns.
		assertNull(shadowOf(main).getNextStartedActivity());

		Activity fullAd = Robolectric.buildActivity(LiziFullAdvertisementActivity.class, full).setup().get();
		assertFalse(fullAd.isFinishing());
		fullAd.findViewById(R.id.ad_image).performClick();
		// The full advert's result code is handed back to main as if that activity had finished;
		// main then opens goods 1 and, after it, the popup advert.
		shadowOf(main).receiveResult(full, shadowOf(fullAd).getResultCode(), null);
		assertEquals("1", started(main, GoodsDetailActivity.class).getStringExtra("itemId"));
		Intent popup = started(main, LizHomePopupAdvertisementActivity.class);

		Activity popupAd = Robolectric.buildActivity(LizHomePopupAdvertisementActivity.class, popup).setup().get();
		assertFalse(popupAd.isFinishing());
		popupAd.findViewById(R.id.iv_image).performClick();
		shadowOf(main).receiveResult(popup, shadowOf(popupAd).getResultCode(), null);
		// Tapping the popup image routes to shop 1 in the same way, through its result code.
		assertEquals("1", started(main, ShopActivity.class).getStringExtra("shopIdStr"));
	}

	@Test
	public void listBuysARowAndSuccessGoesToTheCart() throws Exception {
		login();
		SixBuyingListActivity list = Robolectric.buildActivity(SixBuyingListActivity.class).setup().get();
		ListView rows = ((com.lorvalin.app.pullrefresh.PullToRefreshListView) list.findViewById(R.id.six_listview)).getRefreshableView();
		// Row 1 is inflated fresh from the adapter on each read, so the second tap below acts on
		// the row as it stands after the first purchase.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 16);
		View row = rows.getAdapter().getView(1, null, rows);
		// substring(1) drops the leading character, leaving the two-decimal sale price.
		assertEquals("19.90", text(row, R.id.sixty_row_price).substring(1));
		row.findViewById(R.id.sixty_row_button).performClick();
		Intent success = started(list, SixBuyingSuccessActivity.class);

		// A second tap on the same row is refused with a dialog instead of starting another
		// success screen.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.sixty_row_button).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof VerificationDialog);
		assertEquals("每人每轮限抢一件", ((VerificationDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString());

		SixBuyingSuccessActivity done = Robolectric.buildActivity(SixBuyingSuccessActivity.class, success).setup().get();
		// The saving text carries the same 39.10 as 59.00 - 19.90.
		assertEquals("本次抢购为您节约39.10元", text(done.getWindow().getDecorView(), R.id.jieyue_textView));
		done.findViewById(R.id.jiesuan_button).performClick();
		assertTrue(started(done, MainActivity.class).getBooleanExtra("isToShopCart", false));
		// The checkout button both starts MainActivity with isToShopCart set to true and finishes
		// the success screen.
		assertTrue(done.isFinishing());
	}

	@Test
	public void summaryRemindsAMinuteBeforeARoundStarts() throws Exception {
		LiziSixExchangeShareActivity summary = Robolectric.buildActivity(LiziSixExchangeShareActivity.class).setup().get();
		ListView rows = ((com.lorvalin.app.pullrefresh.PullToRefreshListView) summary.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Row 3 belongs to a round that has not started, so its button offers a reminder instead
		// of a purchase.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 12);
		View nextRound = rows.getAdapter().getView(3, null, rows);
		assertEquals("提醒我", text(nextRound, R.id.sixty_row_button));
		nextRound.findViewById(R.id.sixty_row_button).performClick();

		Context app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm's PendingIntent is sent by hand instead of waiting for its trigger
		// time, so the notification is raised at once.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		// The notification text names the good, and its content intent opens
		// SixBuyingListActivity.
		assertEquals("商品Hydrating sheet mask x5还有约1分钟就要开抢啦", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SixBuyingListActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void roundsScreenBuysAndSuccessGoesToTheCart() throws Exception {
		SixtyExchangeShareActivity rounds = Robolectric.buildActivity(SixtyExchangeShareActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) rounds.findViewById(R.id.myExpandableListView);
		// Child (0, 0) is the first good of the first group; this test buys it without calling
		// login.
		await(() -> list.getExpandableListAdapter().getGroupCount() == 4);
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.sixty_row_button).performClick();
		Intent success = started(rounds, SixtySuccessActivity.class);

		SixtySuccessActivity done = Robolectric.buildActivity(SixtySuccessActivity.class, success).setup().get();
		// The second success screen shows the same 39.10 saving with different wording.
		assertEquals("本次秒杀为您节约39.10元", text(done.getWindow().getDecorView(), R.id.text_money));
		done.findViewById(R.id.btn_home).performClick();
		assertTrue(started(done, MainActivity.class).getBooleanExtra("isToShopCart", false));
	}

	@Test
	public void postageTabListsTheUsersCards() throws Exception {
		login();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is hosted in a bare FragmentActivity under android.R.id.content.
		// executePendingTransactions runs the commit at once, so the fragment's views exist before
		// findViewById.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PostageFreeFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView cards = (ListView) host.findViewById(R.id.postage_free_listview);
		await(() -> cards.getAdapter().getCount() == 2);
		// Rows 0 and 1 carry different state labels, so the adapter sets the state for each card
		// separately.
		assertEquals("可使用", text(cards.getAdapter().getView(0, null, cards), R.id.postage_card_state));
		assertEquals("已过期", text(cards.getAdapter().getView(1, null, cards), R.id.postage_card_state));
	}
}
