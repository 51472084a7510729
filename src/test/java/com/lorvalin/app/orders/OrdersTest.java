/*
 * Tests the order screens against the test server: the order list with its tabs and paging, the
 * order detail actions, logistics, receiving, commenting, the return form and the tab counts.
 * Orders come from OrdersTestBase.order. shipped takes one further, through payment and shipping,
 * with server calls. The list screen's tabs are reached by reflection on its fragments field.
 * confirmDialog presses the left button of the newest dialog, which the cancel, buy-again, delete
 * and receive actions wait on before reaching the server.
 */
package com.lorvalin.app.orders;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.CommentEditActivity;
import com.lorvalin.app.activity.LiziWlInfoActivity;
import com.lorvalin.app.activity.LogisticsTraceActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.MyOrderActivity;
import com.lorvalin.app.activity.OrderDetailActivity;
import com.lorvalin.app.activity.OrderListActivity;
import com.lorvalin.app.activity.PayPatternActivity;
import com.lorvalin.app.fragment.OrderListFragment;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.stubserver.CartApi;
import com.lorvalin.stubserver.OrdersApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends OrdersTestBase {

	/** A bought order paid (its channel's notice) and shipped by the seller. */
	private String shipped() throws Exception {
		// One unit of sku 2 at 49.90. The pay call returns a deal number, which the server then
		// marks paid before the order ships with a carrier and waybill.
		String num = order("2", 1);
		JSONObject deal = post("order/doPay", "orderNum", num, "payMoney", "49.90", "channel", "ALIPAY");
		OrdersApi.of(server).pay(deal.getJSONObject("data").getString("dealNum"));
		OrdersApi.of(server).ship(num, "顺丰速运", "SF1001");
		return num;
	}

	/** The order list's tab of the state (its pages, in the screen's order). */
	private static OrderListFragment tab(FragmentActivity screen, String type) {
		try {
			Field pages = OrderListActivity.class.getDeclaredField("fragments");
			pages.setAccessible(true);
			// The position in this list must match the order of the screen's pages, and type must
			// be one of these five.
			int page = Arrays.asList("", "UNPAYED", "UNSHIP", "UNRECEIVED", "RECEIVED").indexOf(type);
			return (OrderListFragment) ((List<?>) pages.get(screen)).get(page);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(FragmentActivity screen, String type) {
		return ((PullToRefreshListView) tab(screen, type).getView().findViewById(R.id.order_base_listview))
				.getRefreshableView();
	}

	private static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_left_btn).performClick();
	}

	@Test
	public void meTabOpensTheUnpaidOrdersTenAPage() throws Exception {
		addAddress();
		// 11 unpaid orders fill one page of 10 plus one; the shipped order is paid and stays out
		// of this tab.
		for (int i = 0; i < 11; i++) {
			order("2", 1);
		}
		shipped();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tab_me);
		click(main, R.id.my_order_daifu);
		FragmentActivity orders = (FragmentActivity) started(main);
		assertTrue(orders instanceof OrderListActivity);
		awaitTicking(() -> list(orders, "UNPAYED").getAdapter() != null && list(orders, "UNPAYED").getAdapter().getCount() > 0);
		ListView unpaid = list(orders, "UNPAYED");
		// 10 orders at 4 rows each give 40.
		assertEquals(40, unpaid.getAdapter().getCount()); // each order: shop, goods, total and buttons
		View buttons = unpaid.getAdapter().getView(3, null, unpaid);
		assertEquals("立即付款", ((TextView) buttons.findViewById(R.id.order_primary_button)).getText().toString());

		tab(orders, "UNPAYED").onLoadMore();
		// The next page adds the 11th order's 4 rows, making 44.
		awaitTicking(() -> unpaid.getAdapter().getCount() == 44);
	}

	@Test
	public void loadMoreOfflineDoesNotSkipAPageOnceTheNetworkIsBack() throws Exception {
		addAddress();
		for (int i = 0; i < 21; i++) {
			order("2", 1);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tab_me);
		click(main, R.id.my_order_daifu);
		FragmentActivity orders = (FragmentActivity) started(main);
		awaitTicking(() -> list(orders, "UNPAYED").getAdapter() != null && list(orders, "UNPAYED").getAdapter().getCount() > 0);
		ListView unpaid = list(orders, "UNPAYED");
		assertEquals(40, unpaid.getAdapter().getCount());

		LiziApplication app = LiziApplication.getInstance();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi off, no active network and mobile disconnected leave the app with no network, so
		// load more shows the toast instead of asking the server.
		wifi.setWifiEnabled(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		tab(orders, "UNPAYED").onLoadMore();
		assertEquals("当前网络不可用，请检查网络设置", toast());

		wifi.setWifiEnabled(true);
		// With Wi-Fi back, load more must fetch page 2, orders 11 to 20, giving 80. Had the failed
		// try moved the page on, page 3 would add only 1 order's rows, giving 44.
		tab(orders, "UNPAYED").onLoadMore();
		awaitTicking(() -> unpaid.getAdapter().getCount() > 40);
		assertEquals(80, unpaid.getAdapter().getCount());
	}

	@Test
	public void orderDetailPaysAgainCancelsBuysAgainAndDeletes() throws Exception {
		addAddress();
		String num = order("2", 2);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderNum", num)).setup().get();
		awaitTicking(() -> text(detail, R.id.orderstatu_tv).equals("待付款"));
		// Two units at 49.90 give 99.80.
		assertEquals("¥99.80", text(detail, R.id.pay_money_tv));

		click(detail, R.id.go_pay_button);
		awaitTicking(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(PayPatternActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// On an unpaid order this button cancels; after the confirm, the server's status becomes
		// CANCELED.
		click(detail, R.id.delete_button);
		confirmDialog();
		awaitTicking(() -> text(detail, R.id.orderstatu_tv).equals("已取消"));
		assertEquals("CANCELED", OrdersApi.of(server).order(amy, num).status);

		click(detail, R.id.go_pay_button); // 重新购买
		confirmDialog();
		awaitTicking(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// Buying a canceled order again puts its two units back into the cart.
		assertEquals(2, CartApi.of(server).cartOf(amy).count());

		// Once the order is canceled, the same button deletes it, and the screen finishes after
		// the order has left the list.
		click(detail, R.id.delete_button);
		confirmDialog();
		awaitTicking(detail::isFinishing);
		assertEquals(0, post("order/list").getJSONObject("data").getJSONArray("orderList").length());
	}

	@Test
	public void shippedOrderShowsItsLogisticsAndIsReceivedFromTheList() throws Exception {
		addAddress();
		String num = shipped();
		// Page 3 is index 3 in tab's list, the UNRECEIVED tab.
		FragmentActivity orders = Robolectric.buildActivity(OrderListActivity.class,
				new Intent().putExtra("orderPage", 3)).setup().get();
		awaitTicking(() -> list(orders, "UNRECEIVED").getAdapter() != null
				&& list(orders, "UNRECEIVED").getAdapter().getCount() == 4);
		// One shipped order gives 4 rows, and row 3 holds its buttons.
		ListView shippedList = list(orders, "UNRECEIVED");
		View buttons = shippedList.getAdapter().getView(3, null, shippedList);

		buttons.findViewById(R.id.order_status_button).performClick(); // 查看物流
		Activity trace = started(orders);
		assertTrue(trace instanceof LogisticsTraceActivity);
		awaitTicking(() -> text(trace, R.id.logistics_company).equals("顺丰速运 运单号：SF1001"));

		buttons.findViewById(R.id.order_primary_button).performClick(); // 确认收货
		confirmDialog();
		awaitTicking(() -> "RECEIVED".equals(OrdersApi.of(server).order(amy, num).status));
	}

	@Test
	public void commentingTheReceivedGoodsFinishesTheOrderAndAnEmptyCommentIsRefused() throws Exception {
		addAddress();
		String num = shipped();
		// Receipt is confirmed on the server first, so the order is ready for a comment.
		post("order/confirm", "orderNum", num);
		CommentEditActivity comment = Robolectric.buildActivity(CommentEditActivity.class,
				new Intent().putExtra("tradeId", num)).setup().get();
		// Waits until the order's single goods has its comment row.
		awaitTicking(() -> ((android.widget.LinearLayout) comment.findViewById(R.id.comment_items)).getChildCount() == 1);

		click(comment, R.id.comment_submit);
		assertEquals("评论内容不能为空", toast());
		((EditText) comment.findViewById(R.id.comment_content)).setText("Soft and gentle");
		click(comment, R.id.comment_submit);
		awaitTicking(comment::isFinishing);
		// The screen finishes with result code 400. The order becomes FINISHED, and the comment is
		// the last one in the catalog.
		assertEquals(400, shadowOf(comment).getResultCode());
		assertEquals("FINISHED", OrdersApi.of(server).order(amy, num).status);
		assertEquals("Soft and gentle", server.catalog.comments.get(server.catalog.comments.size() - 1).get("content"));
	}

	@Test
	public void returnFormTakesTheCompanyFromThePickerAndRefusesAMissingWaybill() throws Exception {
		LiziWlInfoActivity form = Robolectric.buildActivity(LiziWlInfoActivity.class,
				new Intent().putExtra("refundNum", "TK1")).setup().get();
		// With nothing chosen, the missing company is the first thing refused.
		click(form, R.id.btnDone);
		assertEquals("请选择物流公司", toast());

		click(form, R.id.tv_logistics_company);
		Intent request = shadowOf(form).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(com.lorvalin.app.activity.LiziWlGsActivity.class, request).setup().get();
		ListView companies = (ListView) picker.findViewById(R.id.lv_data);
		// A ListView with headers or footers wraps its adapter; the wrapped one is used so that
		// position 35 counts only company rows.
		ListAdapter adapter = companies.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) companies.getAdapter()).getWrappedAdapter() : companies.getAdapter();
		adapter.getView(35, null, companies).findViewById(R.id.company_row).performClick(); // 顺丰速运
		// The picker's result carries the chosen company back to the form, which then complains
		// about the missing waybill instead.
		shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("顺丰速运", text(form, R.id.tv_logistics_company));
		click(form, R.id.btnDone);
		assertEquals("请填写运单号", toast());
	}

	@Test
	public void myOrdersTabsCountTheOrdersOfEachState() throws Exception {
		addAddress();
		// Two unpaid orders plus one shipped give 3 in all: 2 awaiting payment and 1 awaiting
		// receipt.
		order("2", 1);
		order("1", 1);
		shipped();
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		awaitTicking(() -> text(orders, R.id.tab_header_all).contains("3"));
		// Whitespace between the label and the count is removed before comparing.
		assertEquals("待付款2", text(orders, R.id.tab_header_taiwan).replaceAll("\\s", ""));
		assertEquals("待收货1", text(orders, R.id.tab_header_beauty).replaceAll("\\s", ""));
	}
}
