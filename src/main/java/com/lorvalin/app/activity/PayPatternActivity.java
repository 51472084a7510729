/*
 * Lets the user pay an order that already exists by Alipay, WeChat Pay or the CMBC web payment.
 * onCreate takes the OrderSubmission left in the application's data provider; a tap on a method
 * posts "order/doPay" with the joined order numbers, amount and channel, tagging the request with
 * the method code 1, 2 or 3. onRequestResult routes the reply by that tag to the matching
 * launcher. The CMBC path opens ZhaoShangActivity, and on its return onActivityResult queries the
 * deal under tag 5, whose reply opens TradeDetailActivity or just closes the screen.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.OrderSubmission;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.CartManager;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PayPatternActivity extends BasePayActivity implements View.OnClickListener {

    private TextView amountView, advertisementView;
    private String dealNum;
    /**
     * Set when ZhaoShangActivity returns result code 21; a failed deal query then closes the
     * screen without opening the trade detail page.
     */
    private boolean zhaoShangReturned;
    /**
     * Cleared when a doPay request is sent and set again after its reply, whatever the status, so
     * repeat taps in between only show a toast.
     */
    private boolean canSubmit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pattern);
        // The entry is removed once read, so only this screen consumes it; any exception here
        // leaves orderSubmission as it was, and startPay returns at once while it is null.
        try {
            orderSubmission = (OrderSubmission) LiziApplication.getInstance().getDataProvider().get("LiziGenerationOrder_str");
            LiziApplication.getInstance().getDataProvider().remove("LiziGenerationOrder_str");
        } catch (Exception e) {
        }
        initViews();
    }

    void initViews() {
        initTitleBar();
        titleTextView.setText(R.string.pay_pattern_str);
        amountView = (TextView) findViewById(R.id.paympney_tv);
        advertisementView = (TextView) findViewById(R.id.pay_pattern_zhaoshang_advertisement_tv);
        // 设置支付总金额
        double totalFee = 0;
        // Without a submission the amount shows as zero; payMoney keeps the parsed double as text,
        // e.g. "12.5".
        if (orderSubmission != null) {
            totalFee = Double.parseDouble(orderSubmission.getPayMoney());
        }
        payMoney = String.valueOf(totalFee);
        amountView.setText(Html.fromHtml("需支付金额：<font color='#FF495F'>" + PriceFormatter.format(totalFee) + "</font>"));
        findViewById(R.id.pay_pattern_alipay).setOnClickListener(this);
        findViewById(R.id.pay_pattern_wx).setOnClickListener(this);
        findViewById(R.id.pay_pattern_zhaoshang).setOnClickListener(this);
        String advertisement = SharedPrefs.getString("key_preference_cmbc_advertisement", "");
        // The advertisement line is hidden when the stored preference is empty.
        if (TextUtils.isEmpty(advertisement)) {
            advertisementView.setVisibility(View.GONE);
        } else {
            advertisementView.setVisibility(View.VISIBLE);
            advertisementView.setText(advertisement);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The codes 1, 2 and 3 passed here pick the channel and also become the request tag
            // read in onRequestResult.
            case R.id.pay_pattern_alipay:
                MobclickAgent.onEvent(this, "支付_支付宝支付点击");
                startPay(1);
                break;
            case R.id.pay_pattern_wx:
                MobclickAgent.onEvent(this, "支付_微信支付点击");
                startPay(2);
                break;
            case R.id.pay_pattern_zhaoshang:
                MobclickAgent.onEvent(this, "支付_一网通支付");
                startPay(3);
                break;
            default:
                break;
        }
    }

    private void startPay(int payMethod) {
        if (orderSubmission == null) {
            return;
        }
        if (!canSubmit) {
            NetworkUtils.showToast("请不要重复点击");
        } else {
            canSubmit = false;
            // Order numbers are joined with commas and the trailing comma is cut, e.g. ["A1",
            // "B2"] gives "A1,B2"; an empty list leaves orderNums as it was.
            List<String> orders = orderSubmission.getOrderNums();
            if (orders.size() > 0) {
                orderNums = "";
            }
            for (int i = 0; i < orders.size(); i++) {
                Object o = orders.get(i);
                String mOrderCode = (String) o;
                orderNums += mOrderCode + ",";
            }
            if (!TextUtils.isEmpty(orderNums)) {
                orderNums = orderNums.substring(0, orderNums.length() - 1);
            }
            showLoading();
            RequestParams params = new RequestParams();
            params.put("orderNum", orderNums);
            params.put("payMoney", orderSubmission.getPayMoney());
            // Code 1 maps to ALIPAY, 3 to CMBC, and any other code to WXPAY.
            if (payMethod == 1) {
                params.put("channel", "ALIPAY");
            } else if (payMethod == 3) {
                params.put("channel", "CMBC");
            } else {
                params.put("channel", "WXPAY");
            }
            ApiClient.post("order/doPay", params, true, payMethod, this);
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int tag) {
        if (this == null || isFinishing()) {
            return;
        }
        super.onRequestResult(response, tag);
        // Tag 5 is the deal query sent from onActivityResult after the CMBC page returns; its
        // reply does not touch canSubmit.
        if (tag == 5) {
            if (!response.hasError()) {
                MobclickAgent.onEvent(context, "订单_一网通支付成功");
                Intent intent = new Intent(this, TradeDetailActivity.class);
                intent.putExtra("intent_key_pay_channel", "CMBC");
                intent.putExtra("intent_key_pay_result", true);
                // Commas are stripped from the amount passed as "money", while "payMoney" carries
                // the value built in initViews.
                intent.putExtra("money", orderSubmission.getPayMoney().replace(",", ""));
                intent.putExtra("tradeId", orderNums);
                intent.putExtra("payMoney", payMoney);
                startActivity(intent);
                finish();
            } else {
                if (!zhaoShangReturned) {
                    Intent intent = new Intent(this, TradeDetailActivity.class);
                    intent.putExtra("intent_key_pay_channel", "CMBC");
                    intent.putExtra("intent_key_pay_result", false);
                    intent.putExtra("money", orderSubmission.getPayMoney().replace(",", ""));
                    intent.putExtra("tradeId", orderNums);
                    intent.putExtra("payMoney", payMoney);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        } else {
            // An empty status counts as a failed submission; SUCCESS hands the data to the
            // launcher chosen by the tag, and DO_NOT_NEED_PAY closes the screen.
            String status = response.getStatus();
            if (TextUtils.isEmpty(status)) {
                showToast(R.string.lz_str_sumbit_order_fail);
            } else if ("SUCCESS".equalsIgnoreCase(status)) {
                JsonObjectWrapper jsonObj = response.getData();
                if (tag == 1) {
                    handleAlipayResult(jsonObj);
                } else if (tag == 3) {
                    handleCmbcResult(jsonObj);
                } else {
                    handleWxResult(jsonObj);
                }
            } else if ("DO_NOT_NEED_PAY".equalsIgnoreCase(status)) {
                //不需要支付
                showToastMessage("该订单不需要支付");
                finish();
            } else {
                showToastMessage(response.getMessage());
            }
            canSubmit = true;
        }
    }

    private void handleAlipayResult(JsonObjectWrapper jsonObj) {
        // Each result handler shows the selected-mark image for its own method and hides the other
        // two.
        findViewById(R.id.pay_pattern_alipay_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.pay_pattern_wx_iv).setVisibility(View.GONE);
        findViewById(R.id.pay_pattern_zhaoshang_iv).setVisibility(View.GONE);
        jsonObj.optString("alipayCallbackUrl", "");
        jsonObj.optString("dealNum", "");
        String alipayRes = jsonObj.optString("aliRes");
        launchAlipay(alipayRes);
    }

    private void handleWxResult(JsonObjectWrapper jsonObj) {
        findViewById(R.id.pay_pattern_alipay_iv).setVisibility(View.GONE);
        findViewById(R.id.pay_pattern_wx_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.pay_pattern_zhaoshang_iv).setVisibility(View.GONE);
        // Order numbers, amount and the current time are stored under "pay_wx_info" in the data
        // provider before WeChat is launched.
        String[] payWxInfo = {orderNums, payMoney, DateUtil.now()};
        LiziApplication.getInstance().getDataProvider().put("pay_wx_info", payWxInfo);
        launchWx(jsonObj);
    }

    private void handleCmbcResult(JsonObjectWrapper jsonObj) {
        findViewById(R.id.pay_pattern_alipay_iv).setVisibility(View.GONE);
        findViewById(R.id.pay_pattern_wx_iv).setVisibility(View.GONE);
        findViewById(R.id.pay_pattern_zhaoshang_iv).setVisibility(View.VISIBLE);
        String url = jsonObj.optString("cmbcPayUrl");
        // dealNum is kept for the query made when ZhaoShangActivity returns; an empty payment URL
        // shows an undefined-status toast instead of opening the page.
        dealNum = jsonObj.optString("dealNum");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(PayPatternActivity.this, ZhaoShangActivity.class);
            intent.putExtra("url", url);
            startActivityForResult(intent, 1000);
        } else {
            showToast(R.string.status_no_define);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // Result code 21 only marks the return; for any result code the deal is queried
                // only when a dealNum was received earlier.
                if (resultCode == 21) {
                    zhaoShangReturned = true;
                }
                if (!TextUtils.isEmpty(dealNum)) {
                    showLoading();
                    RequestParams params = new RequestParams();
                    params.put("dealNum", dealNum);
                    ApiClient.request("order/queryDealInfo", params, 5, this);
                }
                break;
        }
    }

    @Override
    protected void onOrderCreated(OrderSubmission submission, String payToken) {
        super.onOrderCreated(submission, payToken);
        if (CartManager.isAvailable()) {
            CartManager.getInstance().recordOrder(null, 2681, orderNums, submission.getPayMoney());
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // The dialog cannot be dismissed by back or by touching outside, so the user waits for the
        // reply.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

}
