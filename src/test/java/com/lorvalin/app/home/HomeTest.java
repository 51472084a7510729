/*
 * Robolectric tests of the home tab, the market page, the shop goods screens and the splash
 * adverts, run against the server from BackendTest. host puts a fragment into a new MainActivity
 * and keeps that activity in main. next then pops the intents that activity started, oldest first.
 * Each test waits on an await condition, checks what the screen shows, then clicks views and reads
 * the intent each click starts.
 */
package com.lorvalin.app.home;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.BoutiqueRecommendActivity;
import com.lorvalin.app.activity.BrandListActivity;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.LizHomePopupAdvertisementActivity;
import com.lorvalin.app.activity.LiziBoutiqueActivity;
import com.lorvalin.app.activity.LiziFullAdvertisementActivity;
import com.lorvalin.app.activity.LiziSplash;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.fragment.LiziFragment;
import com.lorvalin.app.fragment.MarketFragment;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.sixty.SixtyTestBase;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.stubserver.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {

	/**
	 * Each host call sets this, and next and the receiveResult calls read it, so it always refers
	 * to the last MainActivity built.
	 */
	private MainActivity main;

	/** Shows the fragment in MainActivity's tab area in place of the home tab, before that tab makes its view and requests. */
	private View host(Fragment fragment) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		main = controller.get();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
		// Only create has run before this point, so the fragment replacement is committed before
		// start. idle then runs the main-looper work queued during the lifecycle, so the
		// fragment's view exists when getView is read.
		controller.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	/**
	 * Consumes the oldest intent main started and not yet popped. It returns null once none
	 * remain, which the advert test uses to prove nothing else was opened.
	 */
	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * The child count of a container is how the tests measure loaded rows; the id must name a
	 * ViewGroup in the view's tree.
	 */
	private static int count(View view, int id) {
		return ((ViewGroup) view.findViewById(id)).getChildCount();
	}

	@Test
	public void homeTabShowsItsBlocksAndOpensTheirTargets() throws Exception {
		View home = host(new LiziFragment());
		GridView menu = (GridView) home.findViewById(R.id.lizi_menu);
		android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) home.findViewById(R.id.banner_top);
		// The home data arrives asynchronously, so the test waits for 4 menu items, 4 suggested
		// goods, 3 banner views and 3 pager pages before reading any of them.
		await(() -> menu.getCount() == 4 && count(home, R.id.suggest_container) == 4 && count(home, R.id.banner_container) == 3
				&& banners.getAdapter().getCount() == 3);
		View goods = home.findViewById(R.id.suggest_container);
		assertEquals("Foam cleanser 120ml", ((TextView) goods.findViewById(R.id.suggest_good_title)).getText().toString());
		assertEquals("\u00a5 79.00", ((TextView) goods.findViewById(R.id.suggest_good_original_money)).getText().toString());
		// While more goods pages remain, the load footer stays visible; the next test checks that
		// it turns GONE on the last page.
		assertEquals(View.VISIBLE, home.findViewById(R.id.refresh_load_footer).getVisibility());

		goods.findViewById(R.id.suggest_good).performClick();
		assertEquals("1", next().getStringExtra("itemId"));
		// performItemClick takes the position and the id. Position 1 opens a web page under the
		// server's base URL, and position 0 opens a search list for category 1.
		menu.performItemClick(null, 1, 1);
		assertEquals(server.baseUrl() + "pages/flash-sale", next().getStringExtra("url"));
		menu.performItemClick(null, 0, 0);
		Intent category = next();
		assertEquals(SearchListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("1", category.getStringExtra("cateId"));
		((ViewGroup) home.findViewById(R.id.banner_container)).getChildAt(1).performClick();
		assertEquals("2", next().getStringExtra("shopIdStr"));

		ViewGroup pager = (ViewGroup) home.findViewById(R.id.banner_top);
		// Advances the main looper clock by 100 ms before the pager's first child is clicked, so
		// the pager's delayed work has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pager.getChildAt(0).performClick();
		assertEquals("1", next().getStringExtra("brandId"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndPullingReloadsTheFirst() throws Exception {
		View home = host(new LiziFragment());
		// Waits for the first page of 4 suggestions, since the scroll must reach the end of a
		// filled list.
		await(() -> count(home, R.id.suggest_container) == 4);
		View scroll = ((PullToRefreshBase<?>) home.findViewById(R.id.pullToRefreshScrollView)).getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A y far past the content leaves the view at its bottom, which makes the fragment fetch
		// the next page.
		scroll.scrollTo(0, 100000);
		// Two more goods make 6. The hidden footer and the shown end notice mean that page was the
		// last one.
		await(() -> count(home, R.id.suggest_container) == 6);
		assertEquals(View.GONE, home.findViewById(R.id.refresh_load_footer).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.refresh_no_more).getVisibility());

		((PullToRefreshBase<?>) home.findViewById(R.id.pullToRefreshScrollView)).doPullRefreshing(true, 0);
		// A pull refresh goes back to the first page and replaces the list, so the count falls
		// back to 4 instead of growing.
		await(() -> count(home, R.id.suggest_container) == 4);
	}

	@Test
	public void dailyGiftAndAddingAGoodsNeedALogin() throws Exception {
		View home = host(new LiziFragment());
		GridView menu = (GridView) home.findViewById(R.id.lizi_menu);
		await(() -> menu.getCount() == 4 && count(home, R.id.suggest_container) == 4);
		// Position 3 needs a signed-in user, so the login screen opens first. A RESULT_OK from it
		// then lets the same entry open its web page.
		menu.performItemClick(null, 3, 3);
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(server.baseUrl() + "pages/lotteryActivity", next().getStringExtra("url"));

		View buy = home.findViewById(R.id.suggest_container).findViewById(R.id.suggest_good_buy);
		buy.performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		server.store.addUser("amy", "secret");
		// Signs in without the login screen by saving the token the server issues, so the second
		// tap adds the goods instead of asking for a login.
		LiziApplication.getInstance().saveLogin("amy", server.store.login("amy", "secret"), false);
		buy.performClick();
		// The cart id serves as proof that the add finished; the condition rejects both an empty
		// id and "0".
		await(() -> LiziApplication.getInstance().getShopCartId().length() > 0
				&& !"0".equals(LiziApplication.getInstance().getShopCartId()));
		assertEquals(main.getString(R.string.add_to_car_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splashAdvertsShowFullScreenThenPopupOnceADay() throws Exception {
		Robolectric.buildActivity(LiziSplash.class).setup();
		// The splash screen fetches the adverts, and the wait lasts until their pictures are in
		// the cache the advert screens read.
		await(SixtyTestBase::advertPicturesCached);
		host(new LiziFragment());
		Intent full = next();
		assertEquals(LiziFullAdvertisementActivity.class.getName(), full.getComponent().getClassName());
		// Only the full-screen advert opens at first; the popup waits for its result.
		assertNull(next());

		LiziFullAdvertisementActivity fullAd = Robolectric.buildActivity(LiziFullAdvertisementActivity.class, full).setup().get();
		assertEquals("3", ((TextView) fullAd.findViewById(R.id.title_full_ad_tv)).getText().toString());
		// The title starts at "3", and the screen finishes itself after 3 seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(fullAd.isFinishing());
		// Handing the advert's result to main makes it open the advert's goods and then the popup,
		// in that order.
		shadowOf(main).receiveResult(full, shadowOf(fullAd).getResultCode(), null);
		assertEquals("1", next().getStringExtra("itemId"));
		Intent popup = next();
		assertEquals(LizHomePopupAdvertisementActivity.class.getName(), popup.getComponent().getClassName());

		Activity popupAd = Robolectric.buildActivity(LizHomePopupAdvertisementActivity.class, popup).setup().get();
		assertFalse(popupAd.isFinishing());
		popupAd.findViewById(R.id.iv_image).performClick();
		assertTrue(popupAd.isFinishing());
		shadowOf(main).receiveResult(popup, shadowOf(popupAd).getResultCode(), null);
		assertEquals("1", next().getStringExtra("shopIdStr"));

		// The second host builds a new MainActivity, and it still opens the full advert; its other
		// intents are drained. A canceled full advert then opens nothing, so the popup does not
		// come back after being shown once.
		host(new LiziFragment());
		full = next();
		while (next() != null) {
		}
		shadowOf(main).receiveResult(full, Activity.RESULT_CANCELED, null);
		assertNull(next());
	}

	@Test
	public void popupWithoutADownloadedPictureClosesAtOnce() throws Exception {
		Robolectric.buildActivity(LiziSplash.class).setup();
		await(SixtyTestBase::advertPicturesCached);
		// With the downloaded pictures gone, both advert screens finish as soon as they are set
		// up.
		ImageLoader.getInstance().getDiskCache().clear();
		assertTrue(Robolectric.buildActivity(LizHomePopupAdvertisementActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(LiziFullAdvertisementActivity.class).setup().get().isFinishing());
	}

	@Test
	public void marketPageShowsBrandsThatOpenTheirGoods() throws Exception {
		View market = host(new MarketFragment());
		// The brand view's tag is set once the brands load, so it serves as the readiness check.
		await(() -> "2=Blossom".equals(market.findViewById(R.id.brand_image2).getTag()));
		market.findViewById(R.id.brand_image2).performClick();
		Intent brand = next();
		assertEquals(BrandListActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("2", brand.getStringExtra("brandId"));
		market.findViewById(R.id.btn_more).performClick();
		assertEquals("340035", next().getStringExtra("cateId"));
	}

	@Test
	public void boutiqueListShowsAShopsGoodsAndOpensOne() throws Exception {
		Intent intent = new Intent().putExtra("storeId", "2");
		LiziBoutiqueActivity boutique = Robolectric.buildActivity(LiziBoutiqueActivity.class, intent).setup().get();
		GridView grid = (GridView) boutique.findViewById(R.id.list_context);
		await(() -> grid.getCount() == 3);
		// A goods of shop 2 is added on the server while the screen is open. A pull refresh must
		// then show it, growing the grid from 3 to 4.
		server.catalog.goods.add(Json.obj("id", 7, "name", "Rose toner", "price", 69.0, "shopId", 2, "stock", 5, "soldCount", 0));
		((PullToRefreshBase<?>) boutique.findViewById(R.id.layout_pullrefresh)).doPullRefreshing(true, 0);
		await(() -> grid.getCount() == 4);
		// getView builds a fresh row with its click handler, so clicking it acts as a tap on that
		// grid position.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent goods = shadowOf(boutique).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("4", goods.getStringExtra("itemId"));
	}

	@Test
	public void boutiqueRecommendShowsAShopsGoodsAndRetriesAnUnknownShop() throws Exception {
		Intent intent = new Intent().putExtra("storeId", "1");
		BoutiqueRecommendActivity recommend = Robolectric.buildActivity(BoutiqueRecommendActivity.class, intent).setup().get();
		GridView grid = (GridView) recommend.findViewById(R.id.gv_facialmask_detail);
		await(() -> grid.getCount() == 3);
		grid.getAdapter().getView(2, null, grid).performClick();
		assertEquals("6", shadowOf(recommend).getNextStartedActivity().getStringExtra("itemId"));

		// The same intent is reused with shop 9, for which the server answers an error. The screen
		// shows that message and keeps a click listener on it to retry.
		intent.putExtra("storeId", "9");
		recommend = Robolectric.buildActivity(BoutiqueRecommendActivity.class, intent).setup().get();
		TextView error = (TextView) recommend.findViewById(R.id.error_textview);
		await(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("no such item: 9", error.getText().toString());
		assertTrue(error.hasOnClickListeners());
	}
}
