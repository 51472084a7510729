/*
 * Tests checkout against the test server through the cart's confirm screen, the older confirm
 * screen, buy-now and the order submit call itself. The tests work on amy's cart and orders: they
 * put goods into her cart on the server and open a confirm screen. Then they either check a
 * refusal toast or submit and read the order back with post("order/list"). Each screen is built
 * from the intent the previous one started. Pickers return through receiveResult, which hands the
 * picker's result code and intent to the confirm screen.
 */
package com.lorvalin.app.orders;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.BonusPickActivity;
import com.lorvalin.app.activity.ConfirmOrderActivity;
import com.lorvalin.app.activity.LiziFastConfirmOrderActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.OrderConfirmActivity;
import com.lorvalin.app.activity.PayPatternActivity;
import com.lorvalin.app.activity.TradeDetailActivity;
import com.lorvalin.app.activity.UseCouponActivity;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.stubserver.CartApi;
import com.lorvalin.stubserver.Catalog;
import com.lorvalin.stubserver.WalletApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends OrdersTestBase {

	private CartApi.Cart cart() {
		// Reads amy's cart from the server on every call, so a later call sees lines added after
		// an earlier one.
		return CartApi.of(server).cartOf(amy);
	}

	/** The confirm screen of the cart's lines, opened as the cart's checkout button opens it. */
	private OrderConfirmActivity confirm() throws Exception {
		StringBuilder ids = new StringBuilder();
		for (CartApi.Line line : cart().lines) {
			ids.append(',').append(line.id);
		}
		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("lineItemIds", ids.toString())).setup().get();
		// The goods rows appear only after the server answers, so the helper waits for the first
		// one.
		awaitTicking(() -> ((LinearLayout) confirm.findViewById(R.id.goods_container)).getChildCount() > 0);
		return confirm;
	}

	/** The cart tab's checkout of its lines, with the default address shown. */
	private Activity confirmFromTheCart() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tab_cart);
		// The cart list is looked up on each poll because the cart tab's view may not exist yet.
		// The wait ends only when an adapter holds at least one line.
		awaitTicking(() -> {
			PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.shopcart_listview);
			return list != null && list.getRefreshableView().getAdapter() != null
					&& list.getRefreshableView().getAdapter().getCount() > 0;
		});
		click(main, R.id.buy);
		Activity confirm = started(main);
		// The default address arrives after the screen opens; waiting for the name keeps the
		// submit from running without it.
		awaitTicking(() -> text(confirm, R.id.address_user).startsWith("Amy"));
		return confirm;
	}

	@Test
	public void cartCheckoutCreatesTheOrderAndAlipayLeavesItUnpaid() throws Exception {
		addAddress();
		CartApi.of(server).add(cart(), "1", 2);
		Activity confirm = confirmFromTheCart();
		// Two units of good 1 at 59.00 each give 118.00.
		assertEquals("¥118.00", text(confirm, R.id.payprice_textview));

		click(confirm, R.id.go_pay_button);
		awaitTicking(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Activity pay = started(confirm);
		assertTrue(pay instanceof PayPatternActivity);
		// The Alipay payment does not complete here, so the result screen shows the failure status
		// while the order stays in the unpaid list.
		click(pay, R.id.pay_pattern_alipay);
		awaitTicking(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Activity result = started(pay);
		assertTrue(result instanceof TradeDetailActivity);
		assertEquals("支付失败", text(result, R.id.cur_status_tv));

		JSONObject list = post("order/list", "status", "UNPAYED").getJSONObject("data");
		assertEquals(1, list.getJSONArray("orderList").length());
		assertEquals("118.00", list.getJSONArray("orderList").getJSONObject(0).getJSONObject("order").getString("payPrice"));
		// The order is made before payment, so the checked-out lines have already left the cart.
		assertTrue(cart().lines.isEmpty());
	}

	@Test
	public void aSkuInTheCartIsOrderedAsThatSkuFromItsStock() throws Exception {
		addAddress();
		CartApi.of(server).add(cart(), "301", 1);
		Activity confirm = confirmFromTheCart();
		click(confirm, R.id.go_pay_button);
		awaitTicking(() -> shadowOf(confirm).peekNextStartedActivity() != null);

		JSONObject order = post("order/list", "status", "UNPAYED").getJSONObject("data").getJSONArray("orderList")
				.getJSONObject(0);
		assertEquals("301", order.getJSONArray("detail4AppList").getJSONObject(0).getString("skuId"));
		assertEquals(19, Catalog.where(server.catalog.skus, "id", 301).get(0).get("stock"));
	}

	@Test
	public void shopCouponPickedInThePickerLowersThePayableAndOneNotReachedIsRefused() throws Exception {
		addAddress();
		// Two shop coupons, 10 off from 99 and 30 off from 199; the picker lists both.
		WalletApi.of(server).give(amy, "shop", 10, 99, 30, "Store coupon", 1, "");
		WalletApi.of(server).give(amy, "shop", 30, 199, 30, "Store coupon", 1, "");
		CartApi.of(server).add(cart(), "1", 2);
		OrderConfirmActivity confirm = confirm();
		LinearLayout shop = (LinearLayout) confirm.findViewById(R.id.goods_container);
		shop.getChildAt(0).findViewById(R.id.confirm_item_coupon_row).performClick();
		Intent request = shadowOf(confirm).getNextStartedActivity();
		UseCouponActivity picker = Robolectric.buildActivity(UseCouponActivity.class, request).setup().get();
		ListView coupons = (ListView) picker.findViewById(R.id.coupon_listview);
		assertEquals(2, coupons.getAdapter().getCount());

		coupons.getAdapter().getView(0, null, coupons).performClick(); // 30 off from 199, the goods are 118
		assertEquals("商品金额未达到该优惠券的使用条件", toast());
		assertFalse(picker.isFinishing());
		coupons.getAdapter().getView(1, null, coupons).performClick();
		// The goods reach the 10-off coupon's 99, so the picker closes, and 118 minus 10 gives
		// 108.00.
		assertTrue(picker.isFinishing());
		shadowOf(confirm).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("¥108.00", text(confirm, R.id.payprice_textview));
		// The shop row also carries the buyer memo and the invoice fields, which the submitted
		// order must keep.
		View group = shop.getChildAt(0);
		((EditText) group.findViewById(R.id.shopcontent_tv)).setText("Gift wrap, please");
		((CheckBox) group.findViewById(R.id.invoice_switch)).setChecked(true);
		((RadioButton) group.findViewById(R.id.invoice_type_company)).setChecked(true);
		((EditText) group.findViewById(R.id.invoice_company_name)).setText("Acme");

		click(confirm, R.id.go_pay_button);
		awaitTicking(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		JSONObject order = post("order/list").getJSONObject("data").getJSONArray("orderList").getJSONObject(0)
				.getJSONObject("order");
		assertEquals("108.00", order.getString("payPrice"));
		assertEquals("Gift wrap, please", order.getString("buyerMemo"));
		// invoiceName and invoiceContent are joined with a space, so the order must hold the
		// company type text and "Acme" as two fields.
		assertEquals("单位 Acme", order.getString("invoiceName") + " " + order.getString("invoiceContent"));
	}

	@Test
	public void noAddressAndAnUnreachedRedBagAreRefused() throws Exception {
		// Good 2 alone costs 49.90, short of this coupon's 100, so picking it is refused and the
		// picker stays open.
		WalletApi.of(server).give(amy, "platform", 20, 100, 30, "Platform coupon", "", "");
		CartApi.of(server).add(cart(), "2", 1);
		OrderConfirmActivity confirm = confirm();
		// No address was added, so the address line is empty and submit is refused before any
		// screen opens.
		assertEquals("", text(confirm, R.id.address_user));
		click(confirm, R.id.go_pay_button);
		assertEquals("请填写收货地址", toast());
		assertEquals(null, shadowOf(confirm).peekNextStartedActivity());

		click(confirm, R.id.bonus_layout);
		BonusPickActivity picker = (BonusPickActivity) started(confirm);
		ListView bags = (ListView) picker.findViewById(R.id.use_bonus_list);
		bags.performItemClick(null, 0, 0);
		assertEquals("商品金额不满足该优惠券的使用条件", toast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void buyNowPaidWithTheBalanceNeedsNoPayment() throws Exception {
		addAddress();
		WalletApi.of(server).credit(amy, 100, "recharge", "R1");
		LiziFastConfirmOrderActivity buy = Robolectric.buildActivity(LiziFastConfirmOrderActivity.class,
				new Intent().putExtra("skuId", "1").putExtra("type", "").putExtra("num", 1)).setup().get();
		awaitTicking(() -> text(buy, R.id.goods_title).equals("Foam cleanser 120ml"));
		assertEquals("Amy\t\t13800000000", text(buy, R.id.consignee));
		((CheckBox) buy.findViewById(R.id.use_balance_checkbox)).setChecked(true);
		assertEquals("¥0.00", text(buy, R.id.pay_amount));

		click(buy, R.id.btn_confirm_pay);
		awaitTicking(() -> shadowOf(buy).peekNextStartedActivity() != null);
		Intent result = shadowOf(buy).getNextStartedActivity();
		assertEquals(TradeDetailActivity.class.getName(), result.getComponent().getClassName());
		// A fully balance-paid order skips payment: the result screen gets COD, and the order
		// lands straight in the unshipped list.
		assertEquals("COD", result.getStringExtra("intent_key_pay_channel"));
		JSONObject order = post("order/list", "status", "UNSHIP").getJSONObject("data").getJSONArray("orderList")
				.getJSONObject(0).getJSONObject("order");
		assertEquals("59.00", order.getString("balancePrice"));
		// 100 minus 59.00 leaves 41.00 on amy's account.
		assertEquals("41.00", amy.toJson().get("money"));
	}

	@Test
	public void goodsTicketOfTheOtherConfirmScreenMakesItsGoodsFree() throws Exception {
		addAddress();
		WalletApi.of(server).give(amy, "goods", 0, 0, 30, "Goods voucher", 1, 1);
		CartApi.of(server).add(cart(), "1", 1);
		CartApi.of(server).add(cart(), "3", 1);
		// This older confirm screen takes the same comma-led list, here with two cart line ids.
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
				new Intent().putExtra("lineItemIds", "," + cart().lines.get(0).id + "," + cart().lines.get(1).id))
				.setup().get();
		awaitTicking(() -> ((LinearLayout) confirm.findViewById(R.id.layout_list)).getChildCount() > 0);
		click(confirm, R.id.RelativeLayout_Confirmorder_Exchange);
		Intent request = shadowOf(confirm).getNextStartedActivity();
		Activity tickets = Robolectric.buildActivity(com.lorvalin.app.activity.GoodsExchangeSelectActivity.class, request)
				.setup().get();
		ListView list = (ListView) tickets.findViewById(R.id.coupon_listview);
		// Picking the first voucher and handing the result back shows one voucher selected on the
		// confirm screen.
		list.performItemClick(null, 0, 0);
		shadowOf(confirm).receiveResult(request, shadowOf(tickets).getResultCode(), shadowOf(tickets).getResultIntent());
		assertEquals("已选择1张兑换券", text(confirm, R.id.confirm_order_bonus_text));

		click(confirm, R.id.confirm_order_order_button);
		awaitTicking(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		assertEquals(PayPatternActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		JSONObject order = post("order/list").getJSONObject("data").getJSONArray("orderList").getJSONObject(0);
		assertEquals("129.00", order.getJSONObject("order").getString("payPrice"));
	}

	@Test
	public void submitRefusesAnExpiredQuoteAndACouponWhoseAmountIsNotReached() throws Exception {
		addAddress();
		// Asks the server for a quote on one unit of sku 2; its randomNum names that quote when
		// the order is submitted.
		JSONObject quote = post("cart/checkoutV3", "skuId", "2", "num", "1").getJSONObject("data");
		String coupon = String.valueOf(WalletApi.of(server).give(amy, "shop", 10, 99, 30, "Store coupon", 2, "").get("id"));
		// The coupon needs 99 and the goods are 49.90, so the server refuses with COUPON_INVALID,
		// and the quote stays usable for the next submit.
		JSONObject refused = post("order/checkoutV2", "randomNum", quote.getString("randomNum"), "addressId", "7",
				"couponIds", coupon);
		assertEquals("COUPON_INVALID", refused.getString("errorCode"));
		JSONObject made = post("order/checkoutV2", "randomNum", quote.getString("randomNum"), "addressId", "7");
		assertEquals("SUCCESS", made.getString("errorCode"));
		assertEquals("59.90", made.getString("payMoney")); // 49.90 and the postage under 99
		// A quote already turned into an order is gone, so submitting it again answers
		// OBJECT_NON_EXISTENT.
		assertEquals("OBJECT_NON_EXISTENT", post("order/checkoutV2", "randomNum", quote.getString("randomNum"),
				"addressId", "7").getString("errorCode"));
	}
}
