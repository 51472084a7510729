/*
 * Shows one order, fetched by the order number passed in the intent, and offers the actions that
 * fit its status. Every request goes through ApiClient with an integer id that comes back to
 * onRequestResult: 0 loads the detail, 1 to 3 cancel, delete and confirm receipt, 4 leads to
 * LiziFragmentActivity, and 5 pays. bindOrderDetail fills the cached views and calls
 * updateStatusViews, which sets the status label, button texts and visibility; onClick then picks
 * an action by reading those button texts back. A flag on LiziApplication, raised by onCreate and
 * by actions that change the order and cleared when the detail loads, makes onResume refresh,
 * while a one-second runnable on rootView drives the receive countdown.
 */
package com.lorvalin.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.OrderItemsAdapter;
import com.lorvalin.app.bean.LogisticTrack;
import com.lorvalin.app.bean.OrderDetail;
import com.lorvalin.app.bean.OrderInfo;
import com.lorvalin.app.bean.OrderItem;
import com.lorvalin.app.bean.OrderSubmission;
import com.lorvalin.app.bean.Store;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshScrollView;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.views.MyScrollView;
import com.lorvalin.app.views.ScrollViewWithListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OrderItemsAdapter listener, so taps on the shop, the goods and a per-item refund
 * inside the item list come back here to openShop, openGoodDetail and applyRefund.
 */
public class OrderDetailActivity extends BaseActivity implements OrderItemsAdapter.OnOrderItemActionListener {
    private TextView addressUserText = null;
    private TextView addressText = null;
    private TextView orderStatusText = null;
    private TextView orderNumText = null;
    private TextView orderDateText = null;
    private TextView payTypeText = null; // 付款方式

    private LinearLayout logisticsLayout = null; // 物流
    private TextView logisticsContentText = null;
    private TextView logisticsDateText = null;

    private RelativeLayout shopLayout = null;
    private ImageView shopImage = null;
    private TextView shopNameText = null;
    private ImageView customerServiceImage = null; // 联系客服

    private ScrollViewWithListView itemListView = null;
    private TextView orderMoneyText = null; // 商品总金额
    private TextView postageText = null; // 邮费
    private View couponMoneyLayout = null; // 优惠券
    private TextView couponMoneyText = null;
    private View bonusMoneyLayout = null; // 红包
    private TextView bonusMoneyText = null;
    private TextView yueMoneyText = null; // 余额
    private TextView jifenMoneyText = null; // 积分
    private TextView messageText = null; // 留言
    private TextView goodsNumText = null; // 几件商品
    private TextView payMoneyText = null; // 总金额

    private View fullReduceMoneyLayout = null; // 满减
    private TextView fullReduceMoneyText = null; // 满减
    
    private View nynjMoneyLayout = null;
    private TextView nynjMoneyText = null;

    private View invoiceShowLayout = null; // 发票
    private TextView invoiceText = null;

    private LinearLayout priceInfoLayout = null;
    private LinearLayout bottomLayout = null;
    /**
     * Countdown text in the bottom layout, rewritten once per second by refreshRunnable while an
     * UNRECEIVED order still has receive time left.
     */
    TextView payPriceText = null;

    private TextView deleteButton = null;
    private TextView goPayButton = null;

    private TextView orderCommentText = null;
    /**
     * Order number from the "orderNum" intent extra; it is sent as the orderNum parameter of the
     * detail request, the pay request and every confirm-dialog request.
     */
    String orderNum;

    /**
     * Last parsed detail; null until the first successful apiId 0 response, which is why the
     * logistics and customer-service clicks check it before use.
     */
    OrderDetail orderDetail;

    /**
     * True only between a pull-down gesture and the next response or failed network check; while
     * true, reload skips the loading view and the next result of any apiId closes the pull
     * indicator.
     */
    boolean refreshPending = false;

    private PullToRefreshScrollView pullRefreshScrollView;
    private MyScrollView scrollView;
    /**
     * Store id from the last bound detail; the shop row ignores taps while it is empty.
     */
    private String shopId = "";

    /**
     * Set true by the paid-but-unshipped statuses and false by REFUND; other statuses leave the
     * previous value. The order-level refund tap turns it into the isselect extra.
     */
    private boolean canApplyRefund = false;
    
    private ImageView bonusShareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        this.orderNum = getIntent().getStringExtra("orderNum");
        ((LiziApplication)getApplication()).setLoggedIn(true);
        initViews();
    }

    void initViews() {
        initTitleBar();
        backButton.setOnClickListener(this);
        titleText.setText(R.string.order_detail);

        priceInfoLayout = (LinearLayout) findViewById(R.id.price_info_layout);

        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom_show); // 倒计时
        payPriceText = (TextView) findViewById(R.id.payprice_textview); // 倒计时实付文本
        deleteButton = (TextView) findViewById(R.id.delete_button);
        goPayButton = (TextView) findViewById(R.id.go_pay_button); // 去支付等信息
        deleteButton.setOnClickListener(this);
        goPayButton.setOnClickListener(this);

        orderCommentText = (TextView) findViewById(R.id.order_comment_message);

        pullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.confirm_order_pull_sv);
        // Pull-down marks the refresh as pending before reloading, so reload and onRequestResult
        // close the pull indicator instead of using the loading view; pull-up does nothing.
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshPending = true;
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        scrollView = pullRefreshScrollView.getRefreshableView();
        scrollView.setId(R.id.see_detail_sv);
        // The inflated detail layout becomes the scroll view's content, so the whole page scrolls
        // and pulls to refresh as one.
        scrollView.addView(createDetailView());
        scrollView.setVerticalScrollBarEnabled(false);
        
        bonusShareButton = (ImageView)findViewById(R.id.action_bonus_share);
        bonusShareButton.setOnClickListener(this);
    }

    /**
     * Inflates the detail layout without a parent and caches its child views in fields.
     * bindOrderDetail and updateStatusViews write to those fields, so this must run before any
     * detail is bound, as initViews does during onCreate.
     */
    private View createDetailView() {
        View detailView = getLayoutInflater().inflate(R.layout.layout_order_detail, null);
        
        // 收货人
        this.addressUserText = (TextView) detailView.findViewById(R.id.address_user);
        
        // 收货地址
        addressText = (TextView) detailView.findViewById(R.id.address_textview);

        // 订单状态
        this.orderStatusText = (TextView) detailView.findViewById(R.id.orderstatu_tv);
        this.orderNumText = (TextView) detailView.findViewById(R.id.ordernum_tv);
        this.orderDateText = (TextView) detailView.findViewById(R.id.orderdate_tv);
        this.payTypeText = (TextView) detailView.findViewById(R.id.orderpaytype_tv);

        this.logisticsLayout = (LinearLayout) detailView.findViewById(R.id.logistics_layout);
        // The logistics row, shop row and customer-service icon all route to onClick, which tells
        // them apart by view id.
        this.logisticsLayout.setOnClickListener(this);
        this.logisticsContentText = (TextView) detailView.findViewById(R.id.ls_content);
        this.logisticsDateText = (TextView) detailView.findViewById(R.id.lz_date);

        this.shopImage = (ImageView) detailView.findViewById(R.id.img_shopurl);
        this.shopLayout = (RelativeLayout) detailView.findViewById(R.id.layout_shop);
        this.shopLayout.setOnClickListener(this);
        this.shopNameText = (TextView) detailView.findViewById(R.id.shopname_tv);
        this.customerServiceImage = (ImageView) detailView.findViewById(R.id.confrimmeg_img);
        this.customerServiceImage.setOnClickListener(this);

        this.itemListView = (ScrollViewWithListView) detailView.findViewById(R.id.order_item_listview);

        this.orderMoneyText = (TextView) detailView.findViewById(R.id.order_money_tv); // 您的订单总额
        this.postageText = (TextView) detailView.findViewById(R.id.order_postage_tv); // 邮费
        // 支付或消费类型
        this.couponMoneyLayout = detailView.findViewById(R.id.coupon_money);
        this.couponMoneyText = (TextView) detailView.findViewById(R.id.coupon_money_tv); // 优惠券
        this.bonusMoneyLayout = detailView.findViewById(R.id.bonus_money);
        this.bonusMoneyText = (TextView) detailView.findViewById(R.id.bonus_money_tv); // 红包
        this.yueMoneyText = (TextView) detailView.findViewById(R.id.yue_money_tv); // 余额
        this.jifenMoneyText = (TextView) detailView.findViewById(R.id.jifen_money_tv); // 积分

        // 留言
        this.messageText = (TextView) detailView.findViewById(R.id.liuyan_tv);
        
        this.fullReduceMoneyText = (TextView) detailView.findViewById(R.id.full_reduce_money_tv);
        this.fullReduceMoneyLayout = detailView.findViewById(R.id.full_reduce_money);
        
        this.nynjMoneyText = (TextView) detailView.findViewById(R.id.nynj_money_tv);
        this.nynjMoneyLayout = detailView.findViewById(R.id.nynj_money);

        // 发票文本
        this.invoiceShowLayout = detailView.findViewById(R.id.invoice_show_layout);
        this.invoiceText = (TextView) detailView.findViewById(R.id.invoice_tv);

        // 几件商品
        this.goodsNumText = (TextView) detailView.findViewById(R.id.order_goods_num);

        // 实付金额
        this.payMoneyText = (TextView) detailView.findViewById(R.id.pay_money_tv);

        return detailView;
    }

    /**
     * Starts a pull-to-refresh cycle only while the application flag is raised, which onCreate and
     * the pay-free, cancel and confirm-receipt results do. Loading the detail clears the flag, so
     * a plain return from another screen refetches only if the flag was raised again meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (((LiziApplication) getApplication()).isLoggedIn()) {
            pullRefreshScrollView.refresh(true, 0L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further countdown ticks, which would otherwise keep rescheduling themselves on
        // rootView after the activity is destroyed.
        rootView.removeCallbacks(refreshRunnable);
    }

    /**
     * Entry point for every refetch: pull-down, the pay-free, cancel and confirm-receipt results
     * and the remind-ship handler all come through here. The isNetworkAvailable(true) check
     * decides between closing a pending pull and sending requestOrderDetail.
     */
    @Override
    public void reload() {
        super.reload();
        if (!NetworkUtils.isNetworkAvailable(true)) {
            // With no network nothing is requested, so the pending pull-to-refresh is completed and
            // its flag cleared here instead of in onResponse.
            if (refreshPending) {
                onRefreshComplete(pullRefreshScrollView);
            }
            refreshPending = false;
        } else {
            // A pull refresh shows its own indicator, so the loading view appears only for reloads
            // not started by a pull.
            if (!refreshPending) {
                showLoading();
            }
            requestOrderDetail();
        }
    }

    /**
     * Posts orderNum to order/detail with apiId 0; the answer arrives in onRequestResult case 0,
     * which parses and binds it.
     */
    @Override
    public void requestOrderDetail() {
        super.requestOrderDetail();
        RequestParams params = new RequestParams();
        params.put("orderNum", orderNum);
        ApiClient.request("order/detail", params, 0, this);
    }

    /**
     * Single callback for every request from this screen, told apart by apiId. The pay result (5)
     * is handled first, by error code; for the other ids an error becomes a toast of its message
     * and a success is dispatched by the switch.
     */
    @Override
    public void onRequestResult(ApiResponse response, int apiId) {
        super.onRequestResult(response, apiId);
        // Any response ends a pending pull refresh, not just the detail response.
        if (refreshPending) {
            onRefreshComplete(pullRefreshScrollView);
            refreshPending = false;
        }
        // Pay result: a server error is explained in a dialog; otherwise the error code chooses
        // between a pay-free order, the two batch cases and going on to the pay screen.
        if (apiId == 5) {
            if (response.isError()) {
                // The dialog puts the server message above a list of likely causes: the order
                // timed out and was canceled, or the goods are out of stock or withdrawn.
                final ConfirmDialog dialog = new ConfirmDialog(this, true);
                dialog.show();
                dialog.setMessageText("\n" + response.getMessage()
                        + "\n\n可能原因：\n\n1、订单状态已超时，被取消了。\n2、商品已缺货、下架、失效了。\n")
                        .setLeftButtonText(getString(R.string.confirm))
                        .setRightButtonText(getString(R.string.cancel))
                        .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else if (response.getErrorCode().equals("DO_NOT_NEED_PAY")) {
                showToast(R.string.lz_str_order_pay_success);
                ((LiziApplication) getApplication()).setLoggedIn(true);
                reload();

            } else if (response.getErrorCode().equals("ORDER_BATCH_ERROR")) {
                // Collects the order numbers returned for batch payment, plus payMoney, and offers
                // them in the batch dialog with the merge-and-pay action visible. An absent
                // orderNums array leaves the list empty.
                JsonObjectWrapper json = response.getJson();
                SafeJsonArray orderNums = json.getJsonArray("orderNums");
                List<String> list = new ArrayList<String>();
                if (orderNums != null) {
                    for (int i = 0; i < orderNums.length(); i++) {
                        list.add(orderNums.getString(i));
                    }
                }
                showBatchDialog(true, list, json.optString("payMoney"));
            } else if (response.getErrorCode().equals("ORDER_BATCH_CANCEL_ERROR")) {
                // Same dialog without the merge action, so only rebuy and cancel remain.
                showBatchDialog(false, null, "");
            } else {
                AuthProviderHolder.fromType = 115;
                // Ordinary case: wraps this order's number and pay price in an OrderSubmission and
                // hands it to PayPatternActivity through the application data provider under
                // "LiziGenerationOrder_str"; the intent itself carries only an empty "response"
                // extra.
                List<String> list = new ArrayList<String>();
                list.add(orderDetail.getOrderInfo().getOrderNum());
                OrderSubmission orderSubmission = new OrderSubmission("SUCCESS", list,
                        orderDetail.getOrderInfo().getPayPrice(), 0);
                LiziApplication.getInstance().getDataProvider().put("LiziGenerationOrder_str", orderSubmission);
                Intent intent = new Intent(context, PayPatternActivity.class);
                intent.putExtra("response", "");
                startActivity(intent);
            }
        } else if (response.isError()) {
            showToast(response.getMessage());
        } else {
            switch (apiId) {
            case 0: // 获取订单详情
                ((LiziApplication) getApplication()).setLoggedIn(false);
                // Drops any running countdown before rebinding, because updateStatusViews posts a
                // new one for UNRECEIVED orders and two loops would otherwise tick together.
                rootView.removeCallbacks(refreshRunnable);
                // isFinishing stops binding into an activity that is already closing, for example
                // after the user left while the request was in flight.
                if (this == null || isFinishing()) {
                    return;
                }
                // Parsing and binding share one try: a bad field, such as a non-numeric price
                // string reaching Double.parseDouble in bindOrderDetail, shows a data-error toast
                // and closes the screen rather than showing a partial order.
                try {
                    orderDetail = new OrderDetail(response.getJson());
                    bindOrderDetail(orderDetail);
                } catch (Exception e) {
                    showToast(R.string.lz_str_dataerror);
                    finish();
                }
                break;
            // Cancel and confirm receipt reload in place with the flag raised; delete closes the
            // screen instead of reloading.
            case 1: // 取消订单
                showToast(R.string.lz_str_order_cancel_success);
                ((LiziApplication) getApplication()).setLoggedIn(true);
                reload();
                break;
            case 2: // 删除订单
                showToast(R.string.lz_str_order_delete_success);
                finish();
                break;
            case 3: // 确认收货
                showToast(R.string.lz_str_order_comfirm_success);
                ((LiziApplication) getApplication()).setLoggedIn(true);
                reload();
                break;
            // Rebuy and buy-again results open LiziFragmentActivity with fragment_type 0, the same
            // target as the batch dialog's rebuy action.
            case 4: {
                Intent intent = new Intent(getApplicationContext(),LiziFragmentActivity.class);
                intent.putExtra("fragment_type", 0);
                startActivity(intent);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * 将订单详细信息显示在界面上。
     * 
     * @param orderDetail
     *            订单详细信息对象
     */
    public void bindOrderDetail(OrderDetail orderDetail) {
        // Reads the parameter for most fields, but the logistics null check below reads the
        // orderDetail field; onRequestResult assigns that field just before calling, so both are
        // the same object there.
        shopId = orderDetail.getStore().getId();
        // 绑定订单信息
        OrderInfo orderInfo = orderDetail.getOrderInfo();
        // Receiver and phone are separated by two tab characters; the address pieces are joined
        // without separators, province first.
        String name = orderInfo.getReceiver() + "\t\t" + orderInfo.getTelphone();
        addressUserText.setText(name);
        String address = orderInfo.getProvinceName() + orderInfo.getCityName() + orderInfo.getAreaName()
                + orderInfo.getStreet();
        addressText.setText(address);

        updateStatusViews(orderInfo.getStatus(), orderStatusText, orderInfo);
        orderNumText.setText(orderInfo.getOrderNum());
        this.orderDateText.setText(orderInfo.getDateCreated());

        // 物流信息绑定
        List<LogisticTrack> details = orderDetail.getExpressTracks();
        if (details.size() > 0) { // 快递追踪非空
            logisticsLayout.setVisibility(View.VISIBLE);// 物流详情
            logisticsContentText.setText(details.get(0).getTrackInfo());
            logisticsDateText.setText(details.get(0).getTrackDate());
        } else { // 快递追踪为空，使用普通追踪
            details = orderDetail.getTracks();
            if (details.size() > 0) {
                logisticsLayout.setVisibility(View.VISIBLE);// 物流详情
                logisticsContentText.setText(details.get(0).getTrackInfo());
                logisticsDateText.setText(details.get(0).getTrackDate());
            } else { // 普通追踪为空
                logisticsLayout.setVisibility(View.GONE);// 隐藏物流详情
            }
        }
        // A null logistics object hides the row whatever the tracks hold, overriding the choice
        // above.
        if (this.orderDetail.getLogistics() == null) {// 无物流信息，隐藏物流详情
            logisticsLayout.setVisibility(View.GONE);
        }

        // 绑定商店信息

        Store store = orderDetail.getStore();
        ImageLoader.display(store.getLogoUrl(), shopImage, R.drawable.imagedefault_small);
        shopNameText.setText(store.getStoreName());

        // 绑定订单商品信息
        List<OrderItem> items = new ArrayList<OrderItem>();
        int count = 0;
        for (int j = 0; j < orderDetail.getItems().size(); j++) {
            count += orderDetail.getItems().get(j).getCount();
            items.add(new OrderItem(1, orderDetail.getItems().get(j), orderInfo.getOrderNum(),
                    orderInfo.getStatus(), orderDetail.getOrderInfo().isWithin30Days()));
        }

        // A new adapter is built on every bind, with this activity as its action listener.
        OrderItemsAdapter adapter = new OrderItemsAdapter(this);
        itemListView.setAdapter(adapter);
        adapter.setItems(items);
        itemListView.setDividerHeight(0);
        itemListView.setCacheColorHint(Color.TRANSPARENT);
        adapter.setActionListener(this);
        itemListView.setFocusable(false);

        // 支付信息
        orderMoneyText.setText(PriceFormatter.format(Double.parseDouble(orderInfo.getChangedPrice()))); // 商品总价
        // Postage alone tolerates an empty string, showing the literal 0.0 unformatted.
        postageText.setText(TextUtils.isEmpty(orderInfo.getPostagePrice()) ? "0.0" : PriceFormatter.format(Double.parseDouble(orderInfo.getPostagePrice()))); // 邮费

        // Balance and point amounts are shown as deductions: a minus sign and a tab before the
        // formatted value.
        yueMoneyText.setText("-\t" + PriceFormatter.format(Double.parseDouble(orderInfo.getBalancePrice()))); // 余额支付
        jifenMoneyText.setText("-\t" + PriceFormatter.format(Double.parseDouble(orderInfo.getPointPrice()))); // 积分支付

        messageText.setText(orderInfo.getBuyerMemo()); // 买家留言

        // An empty invoice name hides the invoice block; the name 单位 shows the invoice content
        // instead of the name; any other name is shown as it is.
        String invoiceName = orderInfo.getInvoiceName();
        if (invoiceName.length() == 0) {
            invoiceShowLayout.setVisibility(View.GONE);
        } else if ("单位".equals(invoiceName)) {
            invoiceText.setText(orderInfo.getInvoiceContent());
        }  else {
            invoiceText.setText(invoiceName);
        }
        
        // Full-reduce, nynj and bonus amounts share one rule: hidden when
        // PriceFormatter.isEmptyPrice accepts the string, otherwise shown as a deduction.
        String fullReduceMoney = orderInfo.getFullReduceDiscountPrice();
        if(PriceFormatter.isEmptyPrice(fullReduceMoney)) {
            fullReduceMoneyLayout.setVisibility(View.GONE);
        } else {
            fullReduceMoneyLayout.setVisibility(View.VISIBLE);
            fullReduceMoneyText.setText("-\t" + PriceFormatter.format(Double.parseDouble(fullReduceMoney)));
        }
        
        String nynjMoney = orderInfo.getNynjDiscountPrice();
        if(PriceFormatter.isEmptyPrice(nynjMoney)) {
            nynjMoneyLayout.setVisibility(View.GONE);
        } else {
            nynjMoneyLayout.setVisibility(View.VISIBLE);
            nynjMoneyText.setText("-\t" + PriceFormatter.format(Double.parseDouble(nynjMoney)));
        }

        // Coupon presence comes from the coupon object rather than a price string; with none, the
        // row is hidden and its text reset to a zero deduction.
        if (orderDetail.getCoupon() != null) { // 有优惠券
            couponMoneyLayout.setVisibility(View.VISIBLE);
            couponMoneyText.setText("-\t" + PriceFormatter.format(orderDetail.getCoupon().getAmount()));
        } else { // 无优惠券
            couponMoneyLayout.setVisibility(View.GONE);
            couponMoneyText.setText("-\t" + PriceFormatter.format(0.0d));
        }
        
        String bonusMoney = orderInfo.getRedBagPrice();
        if(PriceFormatter.isEmptyPrice(bonusMoney)) {
            bonusMoneyLayout.setVisibility(View.GONE);
        } else {
            bonusMoneyLayout.setVisibility(View.VISIBLE);
            bonusMoneyText.setText("-\t" + PriceFormatter.format(Double.parseDouble(bonusMoney)));
        }
        // Html.fromHtml renders the count in the highlight colour inside the sentence.
        goodsNumText.setText(Html.fromHtml("共<font color='#FF676C'>" + count + "</font>件商品，")); // 共几件商品
        // The amount actually paid comes from getPayPrice, not from summing the rows above.
        payMoneyText.setText(PriceFormatter.format(Double.parseDouble(orderInfo.getPayPrice()))); // 实付款

        scrollView.smoothScrollTo(0, 0);
    }

    // 收货倒计时
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick reformats getRemainReceiveTime of the current orderDetail and reposts
            // itself a second later; the loop ends only through removeCallbacks in case 0 of
            // onRequestResult and in onDestroy.
            payPriceText.setText("(" + DateUtil.format(orderDetail.getOrderInfo().getRemainReceiveTime()) + ")");
            rootView.postDelayed(this, 1000);
        }
    };

    /**
     * Hides the bottom countdown bar, comment hint and bonus-share button first, then the branch
     * for statusCode shows what it needs. onClick compares the resulting button texts with
     * literals like 取消订单 and 确认收货, so the string resources set here must render exactly those
     * words.
     */
    public void updateStatusViews(String statusCode, TextView statusText, OrderInfo orderInfo) {
        // An empty pay channel shows the lz_str_buy_type text in the pay-type row, otherwise the
        // channel string itself; each branch except the unpaid and canceled ones repeats this.
        boolean onlineBuy = TextUtils.isEmpty(orderInfo.getPayChannel());
        bottomLayout.setVisibility(View.GONE);
        orderCommentText.setVisibility(View.GONE);
        bonusShareButton.setVisibility(View.GONE);
        // UNPAYED with pay time left is payable: a cancel button plus a filled red pay button.
        // UNPAYED with remainPayTime of 0 or less falls into the next branch and shows as
        // canceled.
        if (statusCode.equals("UNPAYED") && orderInfo.getRemainPayTime() > 0) {
            payTypeText.setText("");
            statusText.setText(context.getString(R.string.dai_fu_kuan));
            deleteButton.setText(R.string.lz_str_order_cancel);
            goPayButton.setText(R.string.lz_str_order_pay_directory);
            goPayButton.setTextColor(getResources().getColor(R.color.white));
            goPayButton.setBackgroundResource(R.drawable.btn_red);
            deleteButton.setVisibility(View.VISIBLE);
            goPayButton.setVisibility(View.VISIBLE);
            priceInfoLayout.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("CANCELED") || (statusCode.equals("UNPAYED") && orderInfo.getRemainPayTime() <= 0)) {
            payTypeText.setText("");
            statusText.setText(context.getString(R.string.yiquxiao));
            deleteButton.setText(R.string.lz_str_order_delete);
            goPayButton.setText(R.string.lz_str_order_buy_re);
            goPayButton.setTextColor(getResources().getColor(R.color.text_c2));
            goPayButton.setBackgroundResource(R.drawable.btn_red_frame);
            deleteButton.setVisibility(View.VISIBLE);
            goPayButton.setVisibility(View.VISIBLE);
            priceInfoLayout.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("PAYED")) {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.dai_fa_huo));
            deleteButton.setText(R.string.lz_str_tk);
            goPayButton.setText(R.string.lz_str_remind_ship);
            canApplyRefund = true;
            deleteButton.setVisibility(View.VISIBLE);
            goPayButton.setVisibility(View.VISIBLE);
            priceInfoLayout.setVisibility(View.VISIBLE);
            bonusShareButton.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("UNSHIPPED")) {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.dai_fa_huo));
            deleteButton.setText(R.string.lz_str_tk);
            goPayButton.setText(R.string.lz_str_remind_ship);
            canApplyRefund = true;
            deleteButton.setVisibility(View.VISIBLE);
            goPayButton.setVisibility(View.VISIBLE);
            priceInfoLayout.setVisibility(View.VISIBLE);
            bonusShareButton.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("CHECK")) {//待发货
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.dai_fa_huo));
            deleteButton.setText(R.string.lz_str_tk);
            goPayButton.setText(R.string.lz_str_remind_ship);
            canApplyRefund = true;
            deleteButton.setVisibility(View.VISIBLE);
            goPayButton.setVisibility(View.VISIBLE);
            priceInfoLayout.setVisibility(View.VISIBLE);
            bonusShareButton.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("PRT")) {//待发货
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.dai_fa_huo));
            deleteButton.setText(R.string.lz_str_tk);
            goPayButton.setText(R.string.lz_str_remind_ship);
            canApplyRefund = true;
            deleteButton.setVisibility(View.VISIBLE);
            goPayButton.setVisibility(View.VISIBLE);
            priceInfoLayout.setVisibility(View.VISIBLE);
            bonusShareButton.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("PICKING")) {//待发货
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.dai_fa_huo));
            goPayButton.setText(R.string.lz_str_remind_ship);
            canApplyRefund = true;
            deleteButton.setVisibility(View.GONE);
            goPayButton.setVisibility(View.VISIBLE);
            priceInfoLayout.setVisibility(View.VISIBLE);
            bonusShareButton.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("PACKLEFT")) {//待发货
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.dai_fa_huo));
            goPayButton.setText(R.string.lz_str_remind_ship);
            canApplyRefund = true;
            deleteButton.setVisibility(View.GONE);
            goPayButton.setVisibility(View.VISIBLE);
            priceInfoLayout.setVisibility(View.VISIBLE);
            bonusShareButton.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("UNRECEIVED") && orderInfo.getRemainReceiveTime() > 0) {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.dai_shou_huo));
            bottomLayout.setVisibility(View.VISIBLE);
            payPriceText.setText("(" + DateUtil.format(orderDetail.getOrderInfo().getRemainReceiveTime()) + ")");
            deleteButton.setVisibility(View.GONE);
            goPayButton.setVisibility(View.VISIBLE);
            goPayButton.setText(R.string.lz_str_confirm_receipt);
            priceInfoLayout.setVisibility(View.VISIBLE);
            rootView.postDelayed(refreshRunnable, 1000);
            bonusShareButton.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("RECEIVED") || (statusCode.equals("UNRECEIVED") && orderInfo.getRemainReceiveTime() <= 0)) {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.dai_pin_jia));
            goPayButton.setText(R.string.lz_str_go_comment);
            goPayButton.setVisibility(View.VISIBLE);
            orderCommentText.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            priceInfoLayout.setVisibility(View.VISIBLE);
            bonusShareButton.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("FINISHED")) {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.yiwancheng));
            deleteButton.setText(R.string.lz_str_order_delete);
            deleteButton.setVisibility(View.VISIBLE);
            goPayButton.setText(R.string.lz_str_order_buy_again);
            goPayButton.setVisibility(View.VISIBLE);
            goPayButton.setTextColor(getResources().getColor(R.color.text_c2));
            goPayButton.setBackgroundResource(R.drawable.btn_red_frame);
            priceInfoLayout.setVisibility(View.VISIBLE);
        } else if (statusCode.equals("REFUND")) {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.tuihuotuikuan));
            canApplyRefund = false;
            priceInfoLayout.setVisibility(View.GONE);
        } else if (statusCode.equals("CLOSED")) {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.jiaoyiguanbi));
            priceInfoLayout.setVisibility(View.GONE);
        } else if (statusCode.equals("RUNNING_OLD_LIZI")) {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText(context.getString(R.string.oldordering));
            priceInfoLayout.setVisibility(View.GONE);
        } else {
            if (onlineBuy) {
                payTypeText.setText(R.string.lz_str_buy_type);
            } else {
                payTypeText.setText(orderInfo.getPayChannel());
            }
            statusText.setText("未知错误");
            priceInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id; the pay and delete buttons are dispatched further by the text
     * updateStatusViews gave them.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.arrow_layout:
            goBack();
            break;
        case R.id.logistics_layout:// 查看物流详情
            // Tracks and the logistics object reach LogisticsTraceActivity through the application
            // data provider under "logisticsDetails" and "logistics", with the order number as
            // tradeId. Express tracks are passed as the same list; ordinary tracks are rebuilt
            // into new LogisticTrack objects from their info and date.
            if (orderDetail != null) {
                MobclickAgent.onEvent(context, "订单_查看物流");
                List<LogisticTrack> logisticsDetails = new ArrayList<LogisticTrack>();

                if (orderDetail.getExpressTracks().size() > 0) { // 快递追踪
                    logisticsDetails = orderDetail.getExpressTracks();

                } else { // 普通追踪
                    List<LogisticTrack> list = orderDetail.getTracks();
                    if (list.size() > 0) {
                        for (int k=0;k<list.size();k++) {
                            logisticsDetails.add(new LogisticTrack(list.get(k).getTrackInfo(),list.get(k).getTrackDate()));
                        }
                    }

                }
                LiziApplication.getInstance().getDataProvider().put("logisticsDetails",
                        logisticsDetails);
                LiziApplication.getInstance().getDataProvider()
                        .put("logistics", orderDetail.getLogistics());
                Intent intent = new Intent(this, LogisticsTraceActivity.class);
                intent.putExtra("tradeId", orderNum);
                startActivity(intent);
            }
            break;
        // Pay sends order/pay directly with apiId 5; confirm receipt (3) and both rebuy texts (4)
        // ask first through showConfirmDialog; remind ship only schedules a reload. The 评价 check
        // sits outside the else-if chain but matches none of the texts before it.
        case R.id.go_pay_button:
            String text1 = goPayButton.getText().toString().trim();
            if (text1.equals("立即付款")) {
                MobclickAgent.onEvent(context, "订单详情_立即付款点击");
                showLoading();
                RequestParams params = new RequestParams();
                params.put("orderNum", orderNum);
                ApiClient.request("order/pay", params, true, 5, this);
            } else if (text1.equals("确认收货")) {
                showConfirmDialog(orderNum, "确定收货吗？", 3);
            } else if (text1.equals("重新购买")) { //已取消
                showConfirmDialog(orderNum, "是否将商品重新加入购物车？", 4);
            } else if (text1.equals("再次购买")) {
                showConfirmDialog(orderNum, "是否再次购买该商品？", 4);
            } else if(text1.equals("提醒发货")) {
                remindShip();
            }
            if (text1.equals("评价")) {
                MobclickAgent.onEvent(context, "订单详情_评价点击");
                Intent intent = new Intent(this, CommentEditActivity.class);
                intent.putExtra("tradeId", orderNum);
                startActivity(intent);
                break;
            }
            break;
        // Cancel (1) and delete (2) are confirmed first; refund opens TuikuanApplyActivity for the
        // whole order with request code 100; any text not listed shows an unknown-error toast.
        case R.id.delete_button:
            String text = deleteButton.getText().toString().trim();
            if (text.equals("取消订单")) {
                showConfirmDialog(orderNum, "确定要取消该订单吗？", 1);
                break;
            } else if (text.equals("删除订单")) {
                showConfirmDialog(orderNum, "确定要删除该订单吗？", 2);
                break;
            } else if (text.equals("申请退款")) {
                MobclickAgent.onEvent(context, "订单详情_申请退款点击");
                Intent intent = new Intent(this, TuikuanApplyActivity.class);
                intent.putExtra("str_id", orderDetail.getOrderInfo().getOrderId()); // id
                // isselect is the inverse of canApplyRefund: "false" after a paid-but-unshipped
                // status raised it, "true" while it is false.
                if (!canApplyRefund) {
                    intent.putExtra("isselect", "true");
                } else {
                    intent.putExtra("isselect", "false");
                }
                intent.putExtra("id_type", "orderId"); // id 类型
                startActivityForResult(intent, 100); // 100 代表退款
                break;
            } else if (text.equals("去评价")) {
                MobclickAgent.onEvent(context, "订单详情_评价点击");
                Intent intent = new Intent(this, CommentEditActivity.class);
                intent.putExtra("tradeId", orderNum);
                startActivity(intent);
                break;
            } else {
                showToast(R.string.lz_str_unknow_error);
                break;
            }
        case R.id.action_bonus_share: {
            Intent intent = new Intent(this, BonusShareActivity.class);
            intent.putExtra("tradeId", orderNum);
            startActivity(intent);
            break;
        }
        case R.id.layout_shop:
            if (!TextUtils.isEmpty(shopId)) {
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("shopIdStr", shopId);
                startActivity(intent);
            }
            break;
        case R.id.confrimmeg_img:
            // Store number and name stay null when the detail has no store; they go with
            // NetworkUtils.getServiceKey() to openCustomerService.
            if (orderDetail != null) { // 联系客服
                MobclickAgent.onEvent(context, "订单详情_联系客服");
                String storeNum = null;
                String storeName = null;
                if (orderDetail.getStore() != null) {
                    storeNum = orderDetail.getStore().getStoreNum();
                    storeName = orderDetail.getStore().getStoreName();
                }
                NetworkUtils.openCustomerService(storeNum, storeName, NetworkUtils.getServiceKey());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Any message reloads the detail; remindShip is its only sender. The handler is created with
     * the activity on the UI thread, so reload runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reload();
        }
    };
    
    /**
     * Sends no request of its own: with network it shows the loading view and, one second later,
     * posts to handler to reload the detail. Without network it returns after the check.
     */
    public void remindShip() {
        if (NetworkUtils.isNetworkAvailable(true)) {
            showLoading();
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 1000);
        }
    }

    /**
     * Confirm-then-request helper: the left button dismisses and sends orderNum to
     * ApiClient.getOrderPath(apiType), passing apiType also as the apiId so onRequestResult's
     * switch handles the result under the same number; the right button only dismisses.
     */
    public void showConfirmDialog(final String orderNum, String msg, final int apiType) {
        final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this);
        dialog.show();
        dialog.setMessageText(msg)
                .setLeftButtonText(getString(R.string.confirm))
                .setRightButtonText(getString(R.string.lz_str_think_more))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        RequestParams params = new RequestParams();
                        params.put("orderNum", orderNum);
                        showLoading();
                        ApiClient.request(ApiClient.getOrderPath(apiType), params, true, apiType, OrderDetailActivity.this);
                    }
                }).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The back key is routed through the title-bar back button's click so both exits take the same
     * path; returning true consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButton.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void openShop(String id) {
        final Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("shopIdStr", id);
        startActivity(intent);
    }

    @Override
    public void onOrderAction(String orderNum, String orderId, String orderDetailId, int orderStatus, int action) {
        
    }

    @Override
    public void onStatsEvent(String orderId, String itemId, int count, long remainPayTime, long remainReceiveTime, double itemUnitPrice) {

    }

    @Override
    public void onBatchEvent(int order, String orderNum) {

    }

    /**
     * Opens GoodDetailActivity with the item id as its only extra.
     */
    @Override
    public void openGoodDetail(String shopId, String itemId) {
        Intent intent = new Intent(this, GoodDetailActivity.class);
        intent.putExtra("itemId", itemId);
        startActivity(intent);
    }


    /**
     * Per-item refund: passes the order-detail id with id_type orderDetailId and isselect "true",
     * and starts without a request code, unlike the order-level refund in onClick.
     */
    @Override
    public void applyRefund(String orderDetailId) {
        MobclickAgent.onEvent(context, "订单详情_申请退款点击");
        Intent intent = new Intent(this, TuikuanApplyActivity.class);
        intent.putExtra("str_id", orderDetailId); // id
        intent.putExtra("isselect", "true");
        intent.putExtra("id_type", "orderDetailId"); // id 类型
        startActivity(intent);
    }

    /**
     * Dialog for the batch cases: hasLiziOrder shows or hides the merge-and-pay action, rebuy
     * opens LiziFragmentActivity and cancel dismisses. orderNums is null only when the merge
     * action is hidden.
     */
    private void showBatchDialog(boolean hasLiziOrder, final List<String> orderNums, final String moneyString) {
        final Dialog dialog = new Dialog(this,R.style.LiziDialog);
        dialog.setContentView(R.layout.dialog_order_batch);
        View batchView = dialog.findViewById(R.id.action_batch);
        batchView.setVisibility(hasLiziOrder ? View.VISIBLE : View.GONE);
        batchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "订单详情_合并并支付点击");
                ((LiziApplication) getApplication()).getDataProvider().put("EXTRA_IS_LIZI_ORDER", true);
                showLoading();

                RequestParams params = new RequestParams();
                // Joins with a leading comma, then drops the first one: ["A1", "B2"] becomes
                // ",A1,B2" and then "A1,B2"; an empty list yields an empty string.
                String orderNumString = "";
                for(String s : orderNums) {
                    orderNumString = orderNumString + "," + s;
                }
                params.put("orderNums", orderNumString.replaceFirst(",", ""));
                params.put("payMoney", moneyString);
                // The batch result comes back to onRequestResult with
                // ApiClient.API_ORDER_BATCH_SUBMIT as its apiId.
                ApiClient.request(ApiClient.URL_ORDER_BATCH_SUBMIT, params, true, ApiClient.API_ORDER_BATCH_SUBMIT, OrderDetailActivity.this);

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.action_rebuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "订单详情_重新购买点击");
                Intent intent = new Intent(getApplicationContext(), LiziFragmentActivity.class);
                intent.putExtra("fragment_type", 0);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "订单详情_我再想想点击");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    
}
