/*
 * Walks the refund screens against the stub server as the signed-in user from OrdersTestBase. Each
 * test first makes a paid order through the same form posts the app sends. Some tests then create
 * the refund directly with post, so that only the screen under test runs in Robolectric.
 * Server-side steps such as agreeing, receiving and finishing a refund are driven through
 * RefundApi. Screens that a screen starts are rebuilt from the started intent, and results are
 * handed back with receiveResult.
 */
package com.lorvalin.app.refund;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziTkActivity;
import com.lorvalin.app.activity.LiziSelectDataActivity;
import com.lorvalin.app.activity.LiziTkInfoActivity;
import com.lorvalin.app.activity.LiziWlGsActivity;
import com.lorvalin.app.activity.LiziWlInfoActivity;
import com.lorvalin.app.activity.TuikuanApplyActivity;
import com.lorvalin.app.activity.TuikuanDetailActivity;
import com.lorvalin.app.activity.TuikuanListActivity;
import com.lorvalin.app.bean.LogisticsCompany;
import com.lorvalin.app.orders.OrdersTestBase;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.stubserver.OrdersApi;
import com.lorvalin.stubserver.RefundApi;
import com.lorvalin.view.selectcity.ScrollerNumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Refunds: apply (both versions of the form), the list, the detail in its states, cancel, and the return shipment. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest extends OrdersTestBase {

	/** A paid order of one goods 1 (59.00): its id and its goods line's id. */
	private String[] paidOrder() throws Exception {
		// The order below is placed with address id 7, so that address must exist first.
		addAddress();
		String num = order("1", 1);
		// The amount to pay comes from order/pay. It is echoed back in doPay, which returns the
		// deal number that OrdersApi then uses to mark the payment done.
		String money = post("order/pay", "orderNum", num).getJSONObject("data").getString("payMoney");
		JSONObject deal = post("order/doPay", "orderNum", num, "payMoney", money, "channel", "ALIPAY");
		OrdersApi.of(server).pay(deal.getJSONObject("data").getString("dealNum"));
		// Relies on the user's first order being the one just paid. Its first goods line supplies
		// the orderDetailId.
		Map<String, Object> order = RefundApi.of(server).orders.apply(amy).get(0);
		Object line = ((List<?>) order.get("detail4AppList")).get(0);
		return new String[] { (String) order.get("id"), (String) ((Map<?, ?>) line).get("orderDetailId") };
	}

	/**
	 * Submits a refund with fixed cause R4, amount 30 and description, and returns the refund
	 * number. idName is orderId for a whole order or orderDetailId for one goods line. The
	 * goods-return tests use refund type 2.
	 */
	private String refund(String idName, String id, String type) throws Exception {
		return post("refund/submit", idName, id, "refundType", type, "refundCause", "R4", "applyMoney", "30",
				"refundMethod", "back", "refundDescription", "broken").getJSONObject("data").getString("refundNum");
	}

	/**
	 * Extras come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
	 * missing value.
	 */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(LiziApplication.getInstance(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Idling the main looper after the click lets whatever the dialog button posts run before the
	 * test goes on.
	 */
	private static void confirmDialog(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only sets the text. Nothing is submitted until a later click.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void applyForAGoodsLineWithinWhatWasPaid() throws Exception {
		String detailId = paidOrder()[1];
		TuikuanApplyActivity apply = open(TuikuanApplyActivity.class, "str_id", detailId, "isselect", "true", "id_type",
				"orderDetailId");
		// The amount hint shows the paid 59.00 once the order has loaded. A typed 60 is over that
		// and is refused with a toast, while 20 is allowed.
		awaitTicking(() -> ((EditText) apply.findViewById(R.id.tk_money_tv)).getHint().toString().contains("59.00"));
		type(apply, R.id.tk_money_tv, "60");
		click(apply, R.id.submit_button);
		assertEquals("退款金额不能超过实付金额", toast());
		type(apply, R.id.tk_money_tv, "20");
		type(apply, R.id.tk_shuoming_tv, "leaks");
		// The first picture slot comes from the album. The result is delivered with request code
		// 100 and parallel arrays of server file name and local path.
		click(apply, R.id.comment_pic_0);
		ShadowDialog.getLatestDialog().findViewById(R.id.local_photo_album).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent album = shadowOf(apply).getNextStartedActivityForResult().intent;
		shadowOf(apply).receiveResult(album, 100, new Intent()
				.putStringArrayListExtra("fileNameArray", new ArrayList<>(List.of("trade/amy/1-a.jpg")))
				.putStringArrayListExtra("choicePathArray", new ArrayList<>(List.of("/tmp/a.jpg"))));
		// With storage mounted, the second slot's camera option starts an image capture. No result
		// is ever returned, so only the album picture is shown afterwards.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(apply, R.id.comment_pic_1);
		ShadowDialog.getLatestDialog().findViewById(R.id.use_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(apply).getNextStartedActivityForResult().intent.getAction());
		click(apply, R.id.submit_button);
		confirmDialog(R.id.dialog_right_btn);
		// On success the form finishes and starts the refund detail, which is then built from that
		// same intent.
		awaitTicking(apply::isFinishing);
		Intent detail = shadowOf(apply).getNextStartedActivity();
		assertEquals(TuikuanDetailActivity.class.getName(), detail.getComponent().getClassName());
		TuikuanDetailActivity screen = Robolectric.buildActivity(TuikuanDetailActivity.class, detail).setup().get();
		awaitTicking(() -> text(screen, R.id.tk_statu_tv).equals("退款申请中，等待商家处理"));
		// Non-digits are stripped so that 20.00 can be compared whatever currency text surrounds
		// it.
		assertEquals("20.00", text(screen, R.id.th_money_tv).replaceAll("[^0-9.]", ""));
		assertEquals("30天无理由退换货", text(screen, R.id.th_yy_tv));
		assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.pics_linearLayout)).getChildCount());
		// The server must hold the album picture's file name as given, which ends the first stored
		// picture URL.
		assertTrue(post("refund/detail", "refundNum", detail.getStringExtra("refundNum")).getJSONObject("data")
				.getJSONObject("refund").getJSONArray("picUrlList").getString(0).endsWith("trade/amy/1-a.jpg"));
	}

	@Test
	public void aRefundUnderWayOrOfAnUnpaidOrderIsRefused() throws Exception {
		String orderId = paidOrder()[0];
		refund("orderId", orderId, "1");
		TuikuanApplyActivity again = open(TuikuanApplyActivity.class, "str_id", orderId, "isselect", "true", "id_type",
				"orderId");
		// The order already has a refund from the line above, so the form shows an error instead
		// of the fields.
		awaitTicking(() -> text(again, R.id.error_textview).equals("a refund is already under way"));
		String unpaid = order("2", 1);
		// The unpaid order's id is looked up by matching its order number among all of the user's
		// orders.
		TuikuanApplyActivity notPaid = open(TuikuanApplyActivity.class, "str_id",
				(String) RefundApi.of(server).orders.apply(amy).stream().filter(o -> o.get("orderNum").equals(unpaid))
						.findFirst().get().get("id"), "isselect", "true", "id_type", "orderId");
		awaitTicking(() -> text(notPaid, R.id.error_textview).equals("the order is not paid"));
	}

	@Test
	public void theListShowsEachRefundAndOpensIt() throws Exception {
		String num = refund("orderId", paidOrder()[0], "1");
		TuikuanListActivity list = open(TuikuanListActivity.class, "orderPage", "5");
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.order_base_listview)).getRefreshableView();
		// Lets delayed work run before waiting. A count of 3 is what the list's adapter reports
		// while only one refund exists, and row 1 is the one whose tap opens it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		awaitTicking(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		shadowOf(rows).populateItems();
		assertEquals("退款申请中", text(list, R.id.order_status));
		shadowOf(rows).performItemClick(1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(num, detail.getStringExtra("refundNum"));
	}

	@Test
	public void cancelThenApplyAgain() throws Exception {
		String num = refund("orderId", paidOrder()[0], "1");
		TuikuanDetailActivity detail = open(TuikuanDetailActivity.class, "refundNum", num);
		awaitTicking(() -> text(detail, R.id.th_btn_right).equals("取消退款申请"));
		click(detail, R.id.th_btn_right);
		// Here the cancel confirmation sits on the dialog's left button, while submissions
		// elsewhere confirm with the right one.
		confirmDialog(R.id.dialog_left_btn);
		awaitTicking(() -> text(detail, R.id.tk_statu_tv).equals("退款申请已取消"));
		// Once the refund is cancelled, the same right button starts the apply form in new mode
		// instead.
		click(detail, R.id.th_btn_right);
		Intent again = shadowOf(detail).getNextStartedActivity();
		assertEquals("new", again.getStringExtra("isUpdateOrNow"));
		TuikuanApplyActivity apply = Robolectric.buildActivity(TuikuanApplyActivity.class, again).setup().get();
		// The form comes back filled with the earlier reason, which was sent as cause R4.
		// Resubmitting updates the same refund number, so its detail shows it applying again with
		// 25.00.
		awaitTicking(() -> text(apply, R.id.tk_yuanyin_tv).equals("收到商品与描述不符"));
		type(apply, R.id.tk_money_tv, "25");
		click(apply, R.id.submit_button);
		confirmDialog(R.id.dialog_right_btn);
		awaitTicking(apply::isFinishing);
		JSONObject refund = post("refund/detail", "refundNum", num).getJSONObject("data").getJSONObject("refund");
		assertEquals("REFUNDAPPLYING", refund.getString("status"));
		assertEquals("25.00", refund.getString("applyMoney"));
	}

	@Test
	public void goodsGoBackWithALogisticsCompanyAndNumber() throws Exception {
		String num = refund("orderDetailId", paidOrder()[1], "2");
		// Goods have to be sent back only after the merchant agrees, which brings up the logistics
		// button.
		RefundApi.of(server).agree(num);
		TuikuanDetailActivity detail = open(TuikuanDetailActivity.class, "refundNum", num);
		awaitTicking(() -> text(detail, R.id.th_btn_right).equals("填写退货物流"));
		assertEquals("Aurel售后", text(detail, R.id.th_username_tv));
		click(detail, R.id.th_btn_right);
		Intent next = shadowOf(detail).getNextStartedActivity();
		LiziWlInfoActivity form = Robolectric.buildActivity(LiziWlInfoActivity.class, next).setup().get();
		click(form, R.id.tv_logistics_company);
		Intent company = shadowOf(form).getNextStartedActivityForResult().intent;
		// The form reads the picked company from the application's data cache under wlgongsiinfo,
		// not from the result intent. That is why the result carries no data.
		LiziApplication.getInstance().getDataCache().put("wlgongsiinfo", new LogisticsCompany("EMS", "EMS", "E", true));
		shadowOf(form).receiveResult(company, Activity.RESULT_OK, null);
		type(form, R.id.logistics_code, "EM123");
		click(form, R.id.btnDone);
		awaitTicking(form::isFinishing);
		LiziTkInfoActivity info = open(LiziTkInfoActivity.class, "refundNum", num);
		awaitTicking(() -> text(info, R.id.liziinfoLogisticsCodeText).equals("EM123"));
		assertEquals("已退货，等待商家确认收货", text(info, R.id.liziinfoStautsText));
		// Receiving and then finishing on the server side carries the refund to its completed
		// status.
		RefundApi.of(server).receive(num);
		RefundApi.of(server).finish(num);
		TuikuanDetailActivity done = open(TuikuanDetailActivity.class, "refundNum", num);
		awaitTicking(() -> text(done, R.id.tk_statu_tv).equals("退款完成"));
	}

	@Test
	public void cannotFindTheCompanyIsSentAsNoneAndBestExpressAsBest() throws Exception {
		// Each pair is the label shown in the picker and the logisticsType the server must store.
		// Every round makes a fresh paid order and refund.
		for (String[] pick : new String[][] { { "无法找到物流公司", "NONE" }, { "百世物流", "BEST" } }) {
			String num = refund("orderDetailId", paidOrder()[1], "2");
			RefundApi.of(server).agree(num);
			LiziWlInfoActivity form = open(LiziWlInfoActivity.class, "refundNum", num);
			click(form, R.id.tv_logistics_company);
			Intent company = shadowOf(form).getNextStartedActivityForResult().intent;
			Activity picker = Robolectric.buildActivity(LiziWlGsActivity.class, company).setup().get();
			ListView rows = picker.findViewById(R.id.lv_data);
			shadowOf(rows).populateItems();
			View last = null;
			// The row whose name matches is kept. If no row matched, last stays null and the click
			// below throws.
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (((TextView) rows.getChildAt(i).findViewById(R.id.company_name)).getText().toString().equals(pick[0])) {
					last = rows.getChildAt(i);
				}
			}
			last.findViewById(R.id.company_row).performClick();
			assertTrue(picker.isFinishing());
			// The picker kept the choice itself, so the result again carries no data.
			shadowOf(form).receiveResult(company, Activity.RESULT_OK, null);
			type(form, R.id.logistics_code, "X1");
			click(form, R.id.btnDone);
			awaitTicking(form::isFinishing);
			assertEquals(pick[1], post("refund/detail", "refundNum", num).getJSONObject("data").getJSONObject("refund")
					.getString("logisticsType"));
		}
	}

	@Test
	public void theOtherFormPicksItsReasonOnTheWheel() throws Exception {
		String orderId = paidOrder()[0];
		LiziTkActivity apply = open(LiziTkActivity.class, "str_id", orderId, "id_type", "orderId", "isselect", "true");
		awaitTicking(() -> ((EditText) apply.findViewById(R.id.et_return_price)).getHint().toString().contains("59.00"));
		click(apply, R.id.tv_return_reason);
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(LiziSelectDataActivity.class, pick).setup().get();
		((ScrollerNumberPicker) picker.findViewById(R.id.item_nv)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		click(picker, R.id.tv_save_city);
		assertTrue(picker.isFinishing());
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("收到商品与描述不符", text(apply, R.id.tv_return_reason));
		// 59 is the whole paid amount, which this form accepts.
		type(apply, R.id.et_return_price, "59");
		click(apply, R.id.pay_button);
		confirmDialog(R.id.dialog_right_btn);
		awaitTicking(apply::isFinishing);
		// The info screen is the activity the finished form started, rebuilt by the base class's
		// started helper.
		LiziTkInfoActivity info = (LiziTkInfoActivity) started(apply);
		awaitTicking(() -> text(info, R.id.liziinfoStautsText).equals("退款申请中，等待商家处理"));
		assertEquals("收到商品与描述不符", text(info, R.id.liziinfoReasonText));
	}
}
