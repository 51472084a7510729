/*
 * Shows the outcome of a payment that has just ended, built from intent extras for result,
 * channel, no-pay flag, amount and trade id. onCreate reads those extras, fills the screen through
 * initViews, and on success also opens BonusShareActivity on top with the trade id. initViews
 * picks labels for each channel. For WXPAY the order number and amount come from a String pair
 * stored under pay_wx_info in the application data provider, which is then removed. The back key
 * and the title back view share one path in onClick, which, like the finish button, routes by
 * AuthProviderHolder.fromType.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.manager.ActivityStack;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.util.DateUtil;

public class TradeDetailActivity extends BaseActivity {
    private TextView tradeTimeTv, payWayTv, curStatusTv, orderNoTv, totalMoneyTv;
    /**
     * Shown as the order number; replaced by the WXPAY order number when pay_wx_info is present.
     */
    private String tradeId = "";
    private String payMoney = "";
    private String payChannel;
    private boolean paySuccess;
    private boolean noPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        // A missing result extra counts as success, so a caller must pass false explicitly to show
        // a failed payment.
        paySuccess = getIntent().getBooleanExtra("intent_key_pay_result", true);
        payChannel = getIntent().getStringExtra("intent_key_pay_channel");
        noPay = getIntent().getBooleanExtra("isNoPay", false);
        payMoney = getIntent().getStringExtra("payMoney");
        tradeId = getIntent().getStringExtra("tradeId");
        // initViews needs the extras above already read, since its branches read payChannel,
        // paySuccess and noPay.
        initViews();
        // The bonus screen is started after this screen's views are set, so it opens on top and
        // this detail stays beneath it.
        if (paySuccess) {
            Intent bonusIntent = new Intent(this, BonusShareActivity.class);
            bonusIntent.putExtra("tradeId", tradeId);
            startActivity(bonusIntent);
        }
    }

    void initViews() {
        hideLoading();
        backView.setOnClickListener(this);
        titleTextView.setText(R.string.trade_detail);

        orderNoTv = (TextView) findViewById(R.id.order_no_tv);
        payWayTv = (TextView) findViewById(R.id.pay_way_tv);
        tradeTimeTv = (TextView) findViewById(R.id.trade_time_tv);
        curStatusTv = (TextView) findViewById(R.id.cur_status_tv);
        totalMoneyTv = (TextView) findViewById(R.id.total_money);
        findViewById(R.id.pay_finish_button).setOnClickListener(this);
        // The trade time comes from DateUtil.currentTime when the screen is built, not from an
        // extra.
        tradeTimeTv.setText(DateUtil.currentTime());
        // COD and any no-pay case take this branch before the channel checks below. With noPay
        // set, an ALIPAY or CMBC channel therefore never reaches its own branch, and the label
        // falls back to the Alipay string unless the channel is WXPAY.
        if (payChannel.equalsIgnoreCase("COD") || noPay) {
            orderNoTv.setText(tradeId);
            payWayTv.setText(R.string.lz_str_buy_type);
            curStatusTv.setText(paySuccess ? R.string.pay_success : R.string.pay_fail);
            if (noPay) {
                payWayTv.setText(R.string.lz_str_buy_alipay_app);
                if (payChannel.equalsIgnoreCase("WXPAY"))
                    payWayTv.setText(R.string.pay_pattern_wx_str);
            }
            if (paySuccess) {
                orderNoTv.setText(tradeId);
                totalMoneyTv.setText(String.format(getResources().getString(R.string.goods_price), payMoney));
            } else {
                showPayFailed(R.string.pay_result_cash_fail);
                // Only this branch hides the finish button on failure, so the screen can then be
                // left only by back.
                findViewById(R.id.pay_finish_button).setVisibility(View.GONE);
            }


        } else if (payChannel.equalsIgnoreCase("ALIPAY")) {
            payWayTv.setText(R.string.lz_str_buy_alipay_app);
            curStatusTv.setText(paySuccess ? R.string.pay_success : R.string.pay_fail);
            if (!paySuccess)
                showPayFailed(R.string.pay_result_cash_fail);
            else {
                orderNoTv.setText(tradeId);
                totalMoneyTv.setText(String.format(getResources().getString(R.string.goods_price), payMoney));
            }
        } else if (payChannel.equalsIgnoreCase("WXPAY")) {
            payWayTv.setText(R.string.pay_pattern_wx_str);
            curStatusTv.setText(paySuccess ? R.string.pay_success : R.string.pay_fail);
            // The stored value is cast to String[], so anything else stored under this key throws
            // ClassCastException here.
            Object wxInfo = LiziApplication.getInstance().getDataProvider().get("pay_wx_info");
            if (wxInfo != null) {
                // [0] 订单号, [1] 金额
                String[] infos = (String[]) wxInfo;
                String orderNo = infos[0];
                String orderPrice = infos[1];
                tradeId = orderNo;
                orderNoTv.setText(orderNo);
                totalMoneyTv.setText(String.format(getResources().getString(R.string.goods_price), orderPrice));
                if (!paySuccess) {
                    showPayFailed(R.string.pay_result_cash_fail);
                }
            }
            // Removed whether or not it was present, so a later WXPAY screen cannot show this
            // order's number and amount.
            LiziApplication.getInstance().getDataProvider().remove("pay_wx_info");
        } else if (payChannel.equalsIgnoreCase("CMBC")) {
            payWayTv.setText(R.string.lz_str_buy_cmbc);
            curStatusTv.setText(paySuccess ? R.string.pay_success : R.string.pay_fail);
            if (!paySuccess)
                showPayFailed(R.string.pay_result_cash_fail);
            else {
                orderNoTv.setText(tradeId);
                totalMoneyTv.setText(String.format(getResources().getString(R.string.goods_price), payMoney));
            }
        }
    }

    /**
     * Every failure branch calls this after setting the status text. It hides the amount view that
     * success branches fill; in WXPAY the amount is set first and then hidden.
     */
    private void showPayFailed(int strId) {
        totalMoneyTv.setVisibility(View.GONE);
        findViewById(R.id.pay_image_status_success).setVisibility(View.GONE);
        findViewById(R.id.pay_image_status_fail).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through the back view's click, so the loading-dialog check and
        // the fromType routing in onClick apply to both.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backView.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.arrow_layout:
                if (isBackConsumed())
                    return;
                // Any fromType other than 115 or 116 simply closes this screen.
                switch (AuthProviderHolder.fromType) {
                    case 115:
                        // pay_success is stored before leaving, so the screen underneath can read
                        // the outcome from the data provider.
                        LiziApplication.getInstance().getDataProvider().put("pay_success", paySuccess);
                        backWithPayResult();
                        break;
                    case 116:
                        backWithoutPayResult();
                        break;
                    default:
                        finish();
                        break;
                }

                break;
            case R.id.pay_finish_button:
                // OrderConfirmActivity is closed on every finish-button path, before the fromType
                // branch.
                ActivityStack.finishActivity(OrderConfirmActivity.class.getName());
                if (AuthProviderHolder.fromType == 115) {//跳到订单列表
                    LiziApplication.getInstance().getDataProvider().put("pay_success", paySuccess);
                    if (paySuccess) {
                        ActivityStack.finishActivity(PayPatternActivity.class.getName());
                        // Any existing order list is finished before a new one opens with
                        // orderPage 2, so only one remains.
                        ActivityStack.finishActivity(OrderListActivity.class.getName());
                        Intent intentJump = new Intent(this, OrderListActivity.class);
                        intentJump.putExtra("orderPage", 2);
                        startActivity(intentJump);
                        finish();
                    } else {
                        // On failure with fromType 115 only this screen closes, leaving
                        // PayPatternActivity below for another try.
                        finish();
                    }
                } else {
                    // Other fromType values clear the fragment host and the payment screen, then
                    // open the order list with no page extra.
                    ActivityStack.finishActivity(LiziFragmentActivity.class.getName());
                    ActivityStack.finishActivity(PayPatternActivity.class.getName());
                    startActivity(new Intent(this, OrderListActivity.class));
                    finish();
                }
                break;
        }
    }

    /** A back press first closes the loading dialog, if one is up. */
    private boolean isBackConsumed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            hideLoading();
            return true;
        }
        return false;
    }

    /** Back to the order list or detail the payment started from, which reads the result (pay_success). */
    private void backWithPayResult() {
        ActivityStack.finishActivity(PayPatternActivity.class.getName());
        finish();
    }

    /** Back to the payment screen the confirm screen opened, to pay again. */
    private void backWithoutPayResult() {
        finish();
    }
}
