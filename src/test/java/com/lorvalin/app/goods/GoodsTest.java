/*
 * Robolectric tests drive the goods screens against the stub server: detail, SKU choice, packages,
 * comments, history, favourites and sharing. setUp registers a user before each test, and login
 * stores that user's session in the application. Tests that need a user call login before opening
 * any screen. Screens are built with open, often from the intent that the previous screen started
 * and that next returns. After each click the tests wait with await or awaitTicking for
 * asynchronous content. Results are checked in views, in toasts, in started intents and in the
 * server-side cart, which CartApi reads.
 */
package com.lorvalin.app.goods;

import static com.lorvalin.app.Looping.await;
import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.CollectActivity;
import com.lorvalin.app.activity.CollectListActivity;
import com.lorvalin.app.activity.CommentDetailActivityForOne;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.GoodHistoryActivity;
import com.lorvalin.app.activity.GoodTaoCanActivity;
import com.lorvalin.app.activity.GoodsDetailActivity;
import com.lorvalin.app.activity.GoodsTaoCanActivity;
import com.lorvalin.app.activity.ImagePagerActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.LiziFragmentActivity;
import com.lorvalin.app.activity.LookOffActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.ShareActivity;
import com.lorvalin.app.activity.SkuActivity;
import com.lorvalin.stubserver.CartApi;
import com.lorvalin.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends BackendTest {

	/**
	 * Created again by setUp for each test; the cart assertions read this user's cart on the
	 * server.
	 */
	private Store.User amy;

	@Before
	public void setUp() throws Exception {
		amy = server.store.addUser("amy", "secret");
	}

	private void login() {
		// The session token comes from the stub store's own login, so the app sees the user as
		// logged in without going through the login screen.
		LiziApplication.getInstance().saveLogin("amy", server.store.login("amy", "secret"), false);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass overwrites the intent's component, so both blank intents and intents captured
		// from other screens open the requested activity; setup runs the activity up to resumed.
		return Robolectric.buildActivity(screen, intent.setClass(LiziApplication.getInstance(), screen)).setup().get();
	}

	/** The detail of goods itemId, opened as the app opens it, once its upper page shows the goods. */
	private GoodDetailActivity detail(String itemId) throws InterruptedException {
		GoodDetailActivity detail = open(GoodDetailActivity.class, new Intent().putExtra("itemId", itemId));
		// A non-empty title is the sign that the detail's upper page has loaded; tests read price,
		// stock and gallery only after it.
		await(() -> detail.findViewById(R.id.detail_title) != null && text(detail, R.id.detail_title).length() > 0);
		return detail;
	}

	/** The detail the home tab's goods row opens (row 0: goods 1, row 2: goods 3), once it shows the goods. */
	private GoodsDetailActivity homeGoods(int row) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.goods_view_container);
		// Rows are added asynchronously, so the wait lasts until the container has a child at the
		// requested index.
		awaitTicking(() -> rows.getChildCount() > row);
		rows.getChildAt(row).findViewById(R.id.rl_goods_data).performClick();
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, next(main));
		await(() -> detail.findViewById(R.id.detail_title) != null && text(detail, R.id.detail_title).length() > 0);
		return detail;
	}

	private Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Each call consumes one started intent from the shadow's queue; when nothing was started,
		// the message names the failure instead of letting a later NullPointerException do so.
		assertNotNull("no screen opened", intent);
		return intent;
	}

	@Test
	public void detailShowsTheGoodsFavouritesItAndPutsItInTheCart() throws Exception {
		login();
		GoodDetailActivity detail = detail("1");
		assertEquals("¥ 59.00", text(detail, R.id.detail_price));
		assertEquals("库存100件", text(detail, R.id.detail_stock));
		// Promotions and the comment count arrive after the title, so both are awaited together
		// rather than asserted at once.
		await(() -> ((LinearLayout) detail.findViewById(R.id.detail_activity_layout)).getChildCount() == 2
				&& text(detail, R.id.detail_comment_count).equals("商品评价(3)"));

		View collect = detail.findViewById(R.id.shoucang_imageView);
		// Favouriting toggles: the first click must select the icon, and the second click must
		// clear it again once the server answers.
		collect.performClick();
		await(collect::isSelected);
		collect.performClick();
		await(() -> !collect.isSelected());

		detail.findViewById(R.id.buy_button).performClick();
		// Goods 1 goes straight into the cart: the badge rises to 1 and the server cart counts 1.
		await(() -> LiziApplication.getInstance().getBadgeCount() == 1);
		assertEquals(1, CartApi.of(server).cartOf(amy).count());
	}

	@Test
	public void goodsWithSkusAreChosenOnTheSkuScreen() throws Exception {
		login();
		GoodDetailActivity detail = detail("3");
		// Goods 3 has SKUs, so buy opens SkuActivity instead of adding to the cart.
		detail.findViewById(R.id.buy_button).performClick();
		Intent skuIntent = next(detail);
		assertEquals(SkuActivity.class.getName(), skuIntent.getComponent().getClassName());

		SkuActivity sku = open(SkuActivity.class, skuIntent);
		ViewGroup labels = (ViewGroup) sku.findViewById(R.id.sku_list_layout);
		await(() -> labels.getChildCount() == 3);
		assertEquals("库存70件", text(sku, R.id.sku_storage_count_tv));
		sku.findViewById(R.id.buy_button).performClick();
		// Buying before any label is chosen only shows this toast, and nothing is added.
		assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());

		labels.getChildAt(0).performClick();
		// Choosing label 0 replaces the total stock of 70 with that SKU's stock of 50.
		assertEquals("库存50件", text(sku, R.id.sku_storage_count_tv));
		sku.findViewById(R.id.count_add).performClick();
		// The price field reads 258.00 after count_add has raised the quantity.
		assertEquals("¥ 258.00", text(sku, R.id.sku_single_price_tv));
		sku.findViewById(R.id.buy_button).performClick();
		// The server cart must reach a count of 2 after this purchase.
		await(() -> CartApi.of(server).cartOf(amy).count() == 2);
	}

	@Test
	public void picturesOpenLargeAndCommentsListAndOpenTheirDetail() throws Exception {
		GoodDetailActivity detail = detail("1");
		ViewPager gallery = (ViewPager) detail.findViewById(R.id.detail_gallery);
		await(() -> gallery.getChildCount() > 0);
		gallery.getChildAt(0).performClick();
		ImagePagerActivity pager = open(ImagePagerActivity.class, next(detail));
		// The pager's title shows position and total (1/2); turning to page index 1 must update it
		// to 2/2.
		assertEquals("1/2", text(pager, R.id.title_text));
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals("2/2", text(pager, R.id.title_text));

		// detail_more switches to the lower page, where the comment tab lives; clicking the tab
		// without it would leave the comment list unset.
		detail.findViewById(R.id.detail_more).performClick();
		detail.findViewById(R.id.detail_tab_comment).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.comments_listview);
		// The adapter has five rows for three comments, so position 1, not 0, is the one rendered
		// and clicked.
		await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 5);
		assertEquals("全部(3)", text(detail, R.id.comment_type_all));
		assertEquals("有图(2)", text(detail, R.id.comment_type_picture));
		View first = comments.getAdapter().getView(1, null, comments);
		assertEquals("Cici", ((TextView) first.findViewById(R.id.comment_name)).getText().toString());
		first.performClick();
		Intent commentIntent = next(detail);
		assertEquals(CommentDetailActivityForOne.class.getName(), commentIntent.getComponent().getClassName());
		CommentDetailActivityForOne comment = open(CommentDetailActivityForOne.class, commentIntent);
		assertEquals("Cici", text(comment, R.id.name));
	}

	@Test
	public void theCartIconOfACommentOpensTheCart() throws Exception {
		login();
		GoodDetailActivity detail = detail("1");
		detail.findViewById(R.id.detail_more).performClick();
		detail.findViewById(R.id.detail_tab_comment).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.comments_listview);
		await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 5);
		comments.getAdapter().getView(1, null, comments).performClick();
		CommentDetailActivityForOne comment = open(CommentDetailActivityForOne.class, next(detail));

		comment.findViewById(R.id.layout_cart_container).performClick();
		Intent cart = next(comment);
		assertEquals(LiziFragmentActivity.class.getName(), cart.getComponent().getClassName());
		// The default -1 makes the check fail when fragment_type is missing; the cart is fragment
		// type 0 of LiziFragmentActivity.
		assertEquals(0, cart.getIntExtra("fragment_type", -1));
	}

	@Test
	public void aPackageIsBoughtOnceEachGoodsHasItsSku() throws Exception {
		login();
		GoodDetailActivity detail = detail("3");
		((LinearLayout) detail.findViewById(R.id.detail_taocan_layout)).getChildAt(0).performClick();
		GoodTaoCanActivity taocan = open(GoodTaoCanActivity.class, next(detail));
		ListView list = (ListView) taocan.findViewById(R.id.taocan_sku_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The adapter count of 3 is waited for before the price, because the package list and
		// price come from the same load.
		assertEquals("套餐价：¥169.00", text(taocan, R.id.taocan_price_tv));

		taocan.findViewById(R.id.buy_button).performClick();
		assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
		// The row at position 1 is rendered and its third SKU chip clicked; that SKU is out of
		// stock, so a toast appears and the choice is not accepted.
		ViewGroup skus = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.taocan_item_skus);
		skus.getChildAt(2).performClick();
		assertEquals("暂时缺货", ShadowToast.getTextOfLatestToast());
		// Choosing the first chip of that row is enough for buy to succeed, and the cart then
		// counts 2.
		skus.getChildAt(0).performClick();
		taocan.findViewById(R.id.buy_button).performClick();
		await(() -> CartApi.of(server).cartOf(amy).count() == 2);

		// The intent is copied because open calls setClass on it, which would otherwise change the
		// package screen's own intent.
		GoodsTaoCanActivity other = open(GoodsTaoCanActivity.class, new Intent(taocan.getIntent()));
		ListView otherList = (ListView) other.findViewById(R.id.taocan_list);
		await(() -> otherList.getAdapter() != null && otherList.getAdapter().getCount() == 3);
		other.findViewById(R.id.add_to_cart).performClick();
		// The second package screen starts with no SKU choices, so add_to_cart is refused with a
		// toast.
		assertEquals("请选择套餐中每件商品的规格", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeGoodsDetailShowsItsPromotionsCommentAndShopAndPutsItInTheCart() throws Exception {
		login();
		GoodsDetailActivity detail = homeGoods(0);
		// Promotions, comment count and shop name load separately, so all three are awaited
		// together.
		await(() -> ((LinearLayout) detail.findViewById(R.id.detail_activity_layout)).getChildCount() == 2
				&& text(detail, R.id.detail_comment_count).equals("商品评价(3)")
				&& text(detail, R.id.detail_shop_name).equals("Aurel official store"));
		// The home detail's add_to_cart adds goods 1 directly, like buy on the other detail.
		detail.findViewById(R.id.add_to_cart).performClick();
		await(() -> LiziApplication.getInstance().getBadgeCount() == 1);
		assertEquals(1, CartApi.of(server).cartOf(amy).count());
	}

	@Test
	public void aSkuChosenFromTheHomeGoodsDetailIsKeptOnItsCartLine() throws Exception {
		login();
		GoodsDetailActivity detail = homeGoods(2);
		// The promotion text is already there when homeGoods returns, so no wait is needed.
		assertEquals("满99减10，满199减30", text(detail, R.id.detail_promotion));
		detail.findViewById(R.id.add_to_cart).performClick();
		SkuActivity sku = open(SkuActivity.class, next(detail));
		ViewGroup labels = (ViewGroup) sku.findViewById(R.id.sku_list_layout);
		await(() -> labels.getChildCount() == 3);
		// Label 1 has a stock of 20; the server's cart line must keep that SKU's id, 301.
		labels.getChildAt(1).performClick();
		assertEquals("库存20件", text(sku, R.id.sku_storage_count_tv));
		sku.findViewById(R.id.buy_button).performClick();
		await(() -> LiziApplication.getInstance().getBadgeCount() == 1);
		assertEquals(301, CartApi.of(server).cartOf(amy).lines.get(0).sku.get("id"));
	}

	@Test
	public void theHomeGoodsDescriptionAndACommentShowAsPagesUnderTheGoodsTitleAndPrice() throws Exception {
		GoodsDetailActivity detail = homeGoods(0);
		detail.findViewById(R.id.detail_more).performClick();
		WebView description = (WebView) detail.findViewById(R.id.tuwen_webView);
		// The description page is loaded from the server by itemId, with debug=true added to the
		// URL.
		assertEquals(server.baseUrl() + "item/description?itemId=1&debug=true", shadowOf(description).getLastLoadedUrl());
		assertTrue(page(description).contains("<h3>Foam cleanser 120ml</h3><p>Aurel</p><p>Cleansers</p>"));
		detail.findViewById(R.id.detail_tab_comment).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.comments_listview);
		await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 5);
		comments.getAdapter().getView(1, null, comments).performClick();
		CommentDetailActivityForOne comment = open(CommentDetailActivityForOne.class, next(detail));
		assertEquals("Foam cleanser 120ml", text(comment, R.id.title));
		assertEquals("¥ 59.00", text(comment, R.id.goods_price_type1));
		WebView content = (WebView) comment.findViewById(R.id.webview);
		// A comment's content is loaded as a web page by comment id, here 3.
		assertEquals(server.baseUrl() + "comment/contentHtml?id=3", shadowOf(content).getLastLoadedUrl());
		assertTrue(page(content).contains("<h3>Cici</h3><p>Okay for the price.</p>"));
	}

	@Test
	public void anUnknownGoodsShowsTheServersMessageToRetry() throws Exception {
		// An unknown id (99) makes the server answer with an error.
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("itemId", "99"));
		await(() -> detail.findViewById(R.id.error_describe_bottombar).getVisibility() == View.VISIBLE);
		assertEquals("no such item: 99", text(detail, R.id.retry_text));
		// The server's message is shown for retry, and the bottom bar is hidden so nothing can be
		// bought.
		assertEquals(View.GONE, detail.findViewById(R.id.bottom_bar).getVisibility());
	}

	@Test
	public void viewedGoodsAreListedInTheHistoryAndCleared() throws Exception {
		// Opening a detail is enough to record it in the browsing history; no login is needed.
		detail("1");
		detail("4");
		GoodHistoryActivity history = open(GoodHistoryActivity.class, new Intent());
		ListView list = (ListView) history.findViewById(R.id.look_off_lv);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Liquid foundation 30ml", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.history_title)).getText().toString());
		// LookOffActivity lists the same two viewed goods.
		LookOffActivity footprints = open(LookOffActivity.class, new Intent());
		ListView footprintList = (ListView) footprints.findViewById(R.id.lv_data);
		await(() -> footprintList.getAdapter().getCount() == 2);

		history.findViewById(R.id.text_menu).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_right_btn).performClick();
		// After the dialog's right button is clicked, the list empties at once, without waiting.
		assertEquals(0, list.getAdapter().getCount());
		GoodHistoryActivity again = open(GoodHistoryActivity.class, new Intent());
		ListView listAgain = (ListView) again.findViewById(R.id.look_off_lv);
		// A newly opened history stays empty and hides its menu, which shows that the clearing was
		// stored and not just shown.
		await(() -> listAgain.getAdapter() != null && listAgain.getAdapter().getCount() == 0
				&& again.findViewById(R.id.text_menu).getVisibility() == View.GONE);
	}

	@Test
	public void favouritesAreListedOpenedAndRemoved() throws Exception {
		login();
		for (String id : new String[] { "1", "4" }) {
			GoodDetailActivity detail = detail(id);
			detail.findViewById(R.id.shoucang_imageView).performClick();
			// Each favourite is awaited before the next detail opens, so both are saved before the
			// lists load.
			await(detail.findViewById(R.id.shoucang_imageView)::isSelected);
		}
		CollectActivity edit = open(CollectActivity.class, new Intent());
		ListView editList = (ListView) edit.findViewById(R.id.collect_list);
		await(() -> editList.getAdapter() != null && editList.getAdapter().getCount() == 2);
		assertEquals(View.GONE, editList.getAdapter().getView(0, null, editList).findViewById(R.id.collect_delete).getVisibility());
		// header_action switches the list into edit mode, which makes the delete button of each
		// row visible.
		edit.findViewById(R.id.header_action).performClick();
		assertEquals(View.VISIBLE, editList.getAdapter().getView(0, null, editList).findViewById(R.id.collect_delete).getVisibility());

		CollectListActivity collect = open(CollectListActivity.class, new Intent());
		ListView list = (ListView) collect.findViewById(R.id.collect_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.text_menu).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clicking row 0 opens that goods' detail with itemId "1", the first goods favourited.
		assertEquals("1", next(collect).getStringExtra("itemId"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.collect_delete).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		// After one row is deleted, text_menu clears the remaining favourite and then hides
		// itself.
		collect.findViewById(R.id.text_menu).performClick();
		await(() -> list.getAdapter().getCount() == 0
				&& collect.findViewById(R.id.text_menu).getVisibility() == View.GONE);
	}

	@Test
	public void favouringWithoutLoginOpensTheLogin() throws Exception {
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("itemId", "2"));
		await(() -> detail.findViewById(R.id.favorite).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.favorite).performClick();
		// Without a login, the favourite click shows a toast, starts LoginActivity and leaves the
		// icon unselected.
		await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		assertFalse(detail.findViewById(R.id.favorite).isSelected());
	}

	@Test
	public void shareOffersTheGoodsThroughTheShareSheet() throws Exception {
		GoodDetailActivity detail = detail("3");
		detail.findViewById(R.id.detail_share).performClick();
		ShareActivity share = open(ShareActivity.class, next(detail));
		share.findViewById(R.id.share_friends).performClick();
		Intent sheet = next(share);
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		// The chooser wraps the real share intent, whose EXTRA_TEXT carries the goods title and
		// its product link.
		String text = ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("Matte lipstick red http://m.shop.example/product-3.html", text);
		// When the share sheet is cancelled, the share screen finishes.
		shadowOf(share).receiveResult(sheet, Activity.RESULT_CANCELED, null);
		assertTrue(share.isFinishing());
	}
}
