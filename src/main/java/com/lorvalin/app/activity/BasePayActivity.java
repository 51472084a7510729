package com.lorvalin.app.activity;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.OrderSubmission;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiResponse;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Base of the screens that confirm and pay orders: the orders to pay and their amount, the steps the confirm screens
 * fill in, and the payment SDKs. A payment's result opens the trade result screen (paid or not) for the orders.
 */
public class BasePayActivity extends BaseActivity {

	protected OrderSubmission orderSubmission;
	/** The amount and comma-joined numbers of the orders being paid. */
	protected String payMoney = "";
	protected String orderNums = "";
	/** The numbers of the orders a checkout created that need no payment. */
	protected String payOrderIds = "";
	protected String tradeIds = "";

	/* Steps a confirm screen fills in and calls through super; they do nothing here. */
	public void requestCheckout() {
	}

	public void refreshAll() {
	}

	/** Shows the loading dialog while the checkout is asked for or submitted. */
	protected void initPayBar() {
		showLoading();
	}

	public void showMessage(int resId) {
		showToast(resId);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// The same dialog that super dismisses again.
		hideLoading();
		super.onRequestResult(response, requestAction);
	}

	/** Pays the signed order string with Alipay (off the main thread, as the SDK needs). */
	protected void launchAlipay(final String orderInfo) {
		// PayTask.pay blocks until the payment ends, so it runs on a worker thread and its result
		// is posted back to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(BasePayActivity.this).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only a result carrying resultStatus 9000 counts as paid; anything else
						// opens the result screen as unpaid.
						showPayResult("ALIPAY", result.contains("resultStatus={9000}"));
					}
				});
			}
		}).start();
	}

	/** Pays with WeChat; without WeChat installed the order stays unpaid. */
	protected void launchWx(JsonObjectWrapper json) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, json.optString("appid"), false);
		if (!api.isWXAppInstalled()) {
			showToast(R.string.pay_wx_not_installed);
			showPayResult("WXPAY", false);
		} else {
			// With WeChat installed only the app is registered here.
			api.registerApp(json.optString("appid"));
		}
	}

	/** Told when the orders are paid (the payment's deal number). */
	protected void onOrderCreated(OrderSubmission submission, String payToken) {
	}

	private void showPayResult(String channel, boolean paid) {
		// The result can arrive after the screen has closed; nothing opens then.
		if (isFinishing()) {
			return;
		}
		if (paid) {
			// Told before the result screen opens, and only for a paid order.
			onOrderCreated(orderSubmission, orderNums);
		}
		Intent intent = new Intent(this, TradeDetailActivity.class);
		intent.putExtra("intent_key_pay_channel", channel);
		intent.putExtra("intent_key_pay_result", paid);
		// The result screen gets the comma-joined order numbers as its trade id.
		intent.putExtra("tradeId", orderNums);
		intent.putExtra("payMoney", payMoney);
		startActivity(intent);
	}
}
