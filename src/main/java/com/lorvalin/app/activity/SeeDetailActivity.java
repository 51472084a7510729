/*
 * Shows one order, fetched from the server by the order number passed in the launching intent, and
 * offers the actions its status allows. A load starts in reload(), which calls
 * requestOrderDetail(). The reply comes back to handleResponse() as code 0, and bindOrder() then
 * fills the views, with updateStatusView() choosing the status text and button labels. Button taps
 * send requests directly or through showConfirm(), and each reply returns to handleResponse()
 * under its own request code: 1 cancel, 2 delete, 3 confirm receipt, 4 add to cart, 5 pay. Shared
 * state includes the parsed orderDetail, the pull-to-refresh flag needRefresh, the
 * application-wide refresh flag and the receipt countdown task.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.OrderItemAdapter;
import com.lorvalin.app.adapter.OrderItemListener;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.OrderDetail;
import com.lorvalin.app.bean.LogisticTrack;
import com.lorvalin.app.bean.OrderInfo;
import com.lorvalin.app.bean.OrderItem;
import com.lorvalin.app.bean.OrderSubmission;
import com.lorvalin.app.bean.Store;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshScrollView;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.views.LiziScrollViewWithListView;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看订单详情
 * 
 */
public class SeeDetailActivity extends BaseActivity implements OrderItemListener {
	/** 收件人 */
	private TextView addressUser = null;
	/** 收货地址 */
	private TextView addressText = null;
	/** 订单状态 */
	private TextView orderStatus = null;
	/** 订单编号 */
	private TextView orderNumText = null;
	/** 开始时间 */
	private TextView orderDate = null;
	/** 付款方式 */
	private TextView payType = null;
	/** 物流信息 */
	private LinearLayout logisticsLayout = null;
	/** 物流跟踪 */
	private RelativeLayout logisticsTraceLayout = null;
	/** 物流详情 */
	private TextView logisticsContent = null;
	/** 物流显示的时间 */
	private TextView logisticsDate = null;

	/** 店铺详情 */
	private RelativeLayout shopLayout = null;
	/** 店铺图片 */
	private ImageView shopImage = null;
	/** 店铺名称 */
	private TextView shopName = null;
	/** 客服信息 */
	private ImageView serviceImage = null;

	/**
	 * 发票显示区域
	 */
	private View invoiceLayout;
	/**
	 * 发票抬头
	 */
	private TextView invoiceText;
	/**
	 * 商品信息列表
	 */
	private LiziScrollViewWithListView itemList = null;
	/**
	 * 订单的商品总金额
	 */
	private TextView moneyText = null;
	/**
	 * 订单用的优惠券
	 */
	private TextView couponText = null;
	/**
	 * 订单用的奖金
	 */
	private TextView bonusText = null;
	/**
	 * 订单用的变金
	 */
	private TextView banText = null;
	/**
	 * 用积分抵款
	 */
	private TextView pointsText = null;
	/**
	 * 商品数量
	 */
	private TextView goodsCountText = null;
	/**
	 * 实付货款:
	 */
	private TextView totalText = null;
	/**
	 * 优惠券 奖金
	 */
	private LinearLayout priceInfoLayout = null;
	/**
	 * 订单时间进行操作的按钮组
	 */
	private LinearLayout bottomLayout = null;
	/**
	 * 确认收货倒计时
	 */
	TextView payPriceText = null;
	/**
	 * 删除或取消订单
	 */
	private Button deleteButton = null;
	/**
	 * 付款或者再次付款
	 */
	private Button payButton = null;

	/**
	 * Pull-to-refresh wrapper whose inner ScrollView holds the inflated detail layout; its
	 * pull-down listener starts a reload.
	 */
	private PullToRefreshScrollView pullRefreshView;
	private ScrollView scrollView;

	/**
	 * Order number read from the "orderNum" intent extra; it is sent with the detail, pay, cancel,
	 * remove, confirm and cart requests.
	 */
	private String orderNumber;
	/**
	 * Starts empty so a tap on the shop row before any data arrives does nothing; bindOrder
	 * replaces it with the shop's id.
	 */
	private String shopId = "";

	/** 订单详情数据 */
	OrderDetail orderDetail;

	/**
	 * Set true by the awaiting-shipment branches of updateStatusView and false by the REFUND
	 * branch; the refund tap sends "false" as the isselect extra when it is true, and "true"
	 * otherwise.
	 */
	private boolean refundable = false;

	/**
	 * True while a pull-down refresh is running. It tells reload to skip the full-screen loading
	 * view, and tells handleResponse and the offline path to stop the pull spinner and clear the
	 * flag.
	 */
	boolean needRefresh = false;

	/**
	 * Receipt countdown tick, run on the handler one second after each UNRECEIVED render. Each run
	 * subtracts one from receiveRemainTime and re-renders the status, and that render posts the
	 * task again while time remains. Starting from 3, the ticks render 2 and 1, each reposting.
	 * The third tick sets 0, so updateStatusView takes the RECEIVED branch and posts no further
	 * tick.
	 */
	Runnable autoConfirmTask = new Runnable() {
		
		@Override
		public void run() {
			// 倒计时递减后刷新状态，仍有剩余时间时状态视图会再次投递本任务
			if (orderDetail != null && orderDetail.getTrade().getReceiveRemainTime() > 0) {
				orderDetail.getTrade().setReceiveRemainTime(orderDetail.getTrade().getReceiveRemainTime() - 1l);
				// Re-rendering with the same stored trade lets the UNRECEIVED/RECEIVED choice pick
				// up the decremented time.
				updateStatusView(orderDetail.getTrade().getStatus(), orderStatus, orderDetail.getTrade());
			}
		}
	};

	Handler detailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_orderdetail);
		// The order number must be read before initViews and the first reload, because every
		// request uses it.
		orderNumber = getIntent().getStringExtra("orderNum");
		LiziApplication.getInstance().setPageIndex(0);
		((LiziApplication) getApplication()).setNeedRefresh(true);
		initViews();
	}

	/**
	 * 初始化视图
	 */
	void initViews() {
		// initTitleBar must run first because titleBack and titleText are only used after it; back
		// taps route into this class's onClick.
		initTitleBar();
		// 添加返回操作
		titleBack.setOnClickListener(this);
		// 设置标题
		titleText.setText(R.string.order_detail);
		priceInfoLayout = (LinearLayout) findViewById(R.id.price_info_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom_show);
		payPriceText = (TextView) findViewById(R.id.payprice_textview);
		deleteButton = (Button) findViewById(R.id.delete_button);
		payButton = (Button) findViewById(R.id.go_pay_button);
		deleteButton.setOnClickListener(this);
		payButton.setOnClickListener(this);

		pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.confirm_order_pull_sv);
		// Only pull-down is handled; it marks the load as a pull refresh so the header spinner is
		// used instead of the loading view.
		pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				needRefresh = true;
				reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		scrollView = pullRefreshView.getRefreshableView();
		// The inner ScrollView gets a fixed id before the detail layout is added to it.
		scrollView.setId(R.id.see_detail_sv);
		scrollView.addView(inflateDetailView());
		scrollView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Inflates the detail layout that lives inside the scroll view and binds all order, logistics,
	 * shop, price and invoice views. The logistics trace row, shop row and customer-service icon
	 * get this activity as their click listener. The method must run before bindOrder, which
	 * writes into these fields.
	 */
	private View inflateDetailView() {
		View detailView = getLayoutInflater().inflate(R.layout.lz_layout_orderdetail, null);
		addressUser = (TextView) detailView.findViewById(R.id.address_user);
		addressText = (TextView) detailView.findViewById(R.id.address_textview);
		orderStatus = (TextView) detailView.findViewById(R.id.orderstatu_tv);
		orderNumText = (TextView) detailView.findViewById(R.id.ordernum_tv);
		orderDate = (TextView) detailView.findViewById(R.id.orderdate_tv);
		payType = (TextView) detailView.findViewById(R.id.orderpaytype_tv);
		logisticsLayout = (LinearLayout) detailView.findViewById(R.id.logistics_layout);
		logisticsTraceLayout = (RelativeLayout) detailView.findViewById(R.id.layout_logisticstrace);
		logisticsTraceLayout.setOnClickListener(this);
		logisticsContent = (TextView) detailView.findViewById(R.id.ls_content);
		logisticsDate = (TextView) detailView.findViewById(R.id.lz_date);
		shopImage = (ImageView) detailView.findViewById(R.id.img_shopurl);
		shopLayout = (RelativeLayout) detailView.findViewById(R.id.layout_shop);
		shopLayout.setOnClickListener(this);
		shopName = (TextView) detailView.findViewById(R.id.shopname_tv);
		serviceImage = (ImageView) detailView.findViewById(R.id.confrimmeg_img);
		serviceImage.setOnClickListener(this);
		itemList = (LiziScrollViewWithListView) detailView.findViewById(R.id.order_item_listview);
		moneyText = (TextView) detailView.findViewById(R.id.order_money_tv);
		couponText = (TextView) detailView.findViewById(R.id.order_coupon_tv);
		bonusText = (TextView) detailView.findViewById(R.id.order_bonus_tv);
		banText = (TextView) detailView.findViewById(R.id.order_ban_tv);
		pointsText = (TextView) detailView.findViewById(R.id.order_jf_tv);

		invoiceLayout = detailView.findViewById(R.id.invoice_show_layout);
		invoiceText = (TextView) detailView.findViewById(R.id.invoice_tv);

		goodsCountText = (TextView) detailView.findViewById(R.id.ordergoods_num);
		totalText = (TextView) detailView.findViewById(R.id.ordermoney_tv);
		return detailView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A reload happens only while the application-wide flag is raised. The flag is raised by
		// onCreate and by successful cancel or confirm actions, and cleared when a detail reply is
		// handled, so coming back to this screen reloads only after such a change.
		if (((LiziApplication) getApplication()).isNeedRefresh()) {
			reload();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending ticks keeps the countdown from running against a destroyed activity.
		handler.removeCallbacks(autoConfirmTask);
	}

	@Override
	public void reload() {
		super.reload();
		// When offline, no request is sent; a pull refresh in progress has its spinner stopped,
		// and the flag is cleared so the next load shows the normal loading view.
		if (!NetworkUtils.checkNetwork(true)) {
			if (needRefresh) {
				stopRefresh(pullRefreshView);
			}
			needRefresh = false;
			return;
		}
		// A pull refresh already shows its own spinner, so the full loading view is used only for
		// other loads.
		if (!needRefresh) {
			showLoading();
		}
		requestOrderDetail();
	}

	@Override
	public void requestOrderDetail() {
		super.requestOrderDetail();
		RequestParams params = new RequestParams();
		params.put("orderNum", orderNumber);
		// Request code 0 routes the reply to the detail-binding case in handleResponse.
		ApiClient.request("order/detail", params, 0, this);
	}

	@Override
	public void handleResponse(ApiResponse response, int responseCode) {
		super.handleResponse(response, responseCode);
		// The spinner is stopped for every reply code, so any request that finishes during a pull
		// refresh also ends that refresh.
		if (needRefresh) {
			stopRefresh(pullRefreshView);
			needRefresh = false;
		}
		// Code 5 (pay) is handled before the generic error check because its error reply gets a
		// dialog with likely causes rather than a toast.
		if (responseCode == 5) {
			if (response.isError()) {
				final ConfirmDialog durationWarningDialog = new ConfirmDialog(SeeDetailActivity.this, true);
				durationWarningDialog.show();
				durationWarningDialog.setMessage("\n" + response.getMessage() + "\n\n可能原因：\n\n1、订单状态已超时，被取消了。\n2、商品已缺货、下架、失效了。\n").setConfirmText(getString(R.string.confirm)).setCancelText(getString(R.string.cancel)).setConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						durationWarningDialog.dismiss();
					}
				});
			} else {
				// On a non-error pay reply the error code still decides the outcome.
				// DO_NOT_NEED_PAY means nothing is left to pay, so the order is reloaded to show
				// its new state; any other code opens the payment screen.
				String result = response.getErrorCode();
				if (result.equals("DO_NOT_NEED_PAY")) {
					showToast(R.string.lz_str_order_pay_success);
					((LiziApplication) getApplication()).setNeedRefresh(true);
					reload();
				} else {
					// The payment screen is launched with an empty "response" extra; the order it
					// pays is read from the data cache entry written just below.
					AuthProviderHolder.fromType = 115;
					List<String> listTradeNum = new ArrayList<String>();
					listTradeNum.add(orderDetail.getTrade().getOrderNum());
					// Wraps this single order number and its pay amount in a submission marked
					// SUCCESS, as the payment flow expects. It reads orderDetail, so it depends on
					// a detail reply having been bound earlier.
					final OrderSubmission endNum = new OrderSubmission("SUCCESS", listTradeNum, orderDetail.getTrade().getPayMoney(), 0);
					LiziApplication.getInstance().getDataCache().put("LiziGenerationOrder_str", endNum);
					Intent pay = new Intent(context, PayPatternActivity.class);
					pay.putExtra("response", "");
					startActivity(pay);
				}
			}
			return;
		} else if (response.isError()) {
			showToast(response.getMessage());
			return;
		}
		switch (responseCode) {
		case 0:
			((LiziApplication) getApplication()).setNeedRefresh(false);
			// Pending countdown ticks are cleared before rebinding, since bindOrder may post a new
			// tick and two chains would otherwise each subtract one per second.
			handler.removeCallbacks(autoConfirmTask);
			if (SeeDetailActivity.this != null && !SeeDetailActivity.this.isFinishing()) {
				try {
					// Parsing and binding share one try block, so a malformed field, including an
					// amount string that Double.parseDouble rejects, shows a data-error toast and
					// closes the screen instead of leaving it half filled.
					orderDetail = new OrderDetail(response.getData());
					bindOrder(orderDetail);
				} catch (Exception e) {
					showToast(R.string.lz_str_dataerror);
					finish();
				}
			}
			break;
		// A successful cancel raises the refresh flag and reloads, so the status and buttons are
		// re-rendered for the cancelled order.
		case 1:
			MobclickAgent.onEvent(SeeDetailActivity.this, "订单_取消订单");
			showToast(R.string.lz_str_order_cancel_success);
			((LiziApplication) getApplication()).setNeedRefresh(true);
			reload();
			break;
		// After a delete the order no longer exists, so the screen closes instead of reloading.
		case 2:
			MobclickAgent.onEvent(SeeDetailActivity.this, "订单_删除订单");
			showToast(R.string.lz_str_order_delete_success);
			finish();
			break;
		case 3:
			MobclickAgent.onEvent(SeeDetailActivity.this, "订单_确认收货");
			showToast(R.string.lz_str_order_comfirm_success);
			((LiziApplication) getApplication()).setNeedRefresh(true);
			reload();
			break;
		// After the cart add, this opens MyFragmentActivity with fragment_type 0.
		case 4:
			MobclickAgent.onEvent(SeeDetailActivity.this, "订单_重新购买");
			Intent intent = new Intent(getApplicationContext(), MyFragmentActivity.class);
			intent.putExtra("fragment_type", 0);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 初始化列表信息
	 * 
	 * @param datas
	 */
	public void bindOrder(OrderDetail datas) {
		// The shop's id is kept so the shop row can later open its page.
		shopId = datas.getShop().getShopId();
		// 订单详细信息
		OrderInfo orderContent = datas.getTrade();
		// 用户住址信息
		addressUser.setText(orderContent.getReceiverName() + "\t\t" + orderContent.getReceiverPhone());
		addressText.setText(orderContent.getProvince() + orderContent.getCity() + orderContent.getDistrict() + orderContent.getAddressDetail());
		updateStatusView(orderContent.getStatus(), orderStatus, orderContent);
		orderNumText.setText(orderContent.getOrderNum());
		orderDate.setText(orderContent.getCreateTime());
		// 物流用新的，无则用旧的
		List<LogisticTrack> logisticsDetails = datas.getLogisticsDetails();
		// The newer logistics list is preferred and the older one is the fallback; only the first
		// entry of whichever list is used is previewed. When both lists are empty the preview is
		// hidden.
		if (logisticsDetails.size() > 0) {
			logisticsLayout.setVisibility(View.VISIBLE);
			logisticsContent.setText(logisticsDetails.get(0).getContent());
			logisticsDate.setText(logisticsDetails.get(0).getTime());
		} else {
			logisticsDetails = datas.getOldLogisticsDetails();
			if (logisticsDetails.size() > 0) {
				logisticsLayout.setVisibility(View.VISIBLE);
				logisticsContent.setText(logisticsDetails.get(0).getContent());
				logisticsDate.setText(logisticsDetails.get(0).getTime());
			} else {
				logisticsLayout.setVisibility(View.GONE);
			}
		}
		// Even with track entries present, the preview stays hidden when the order has no
		// logistics record. This check reads the orderDetail field, which handleResponse has just
		// set to the same object as datas.
		if (orderDetail.getLogistics() == null) {
			logisticsLayout.setVisibility(View.GONE);
		}
		// 设置店铺信息
		Store shopInfo = datas.getShop();
		// The shop logo falls back to the small default image while loading or when it cannot be
		// loaded.
		ImageLoader.loadImage(shopInfo.getLogoUrl(), shopImage, R.drawable.imagedefault_small);
		shopName.setText(shopInfo.getShopName());
		List<OrderItem> itemInfos = new ArrayList<OrderItem>();
		int countNum = 0;
		// Adds up the quantity of every line item while building one adapter row per item. For
		// example, items with counts 2 and 3 give countNum 5, and 5 is what the goods-count text
		// shows.
		for (int i = 0; i < datas.getItems().size(); i++) {
			countNum += datas.getItems().get(i).getCount();
			itemInfos.add(new OrderItem(1, datas.getItems().get(i), orderContent.getOrderNum(), orderContent.getStatus(), datas.getTrade().getOrderType()));
		}
		// A new adapter is created for every bind, so a reload replaces the whole item list rather
		// than merging into it.
		OrderItemAdapter adapter = new OrderItemAdapter(this);
		itemList.setAdapter(adapter);
		adapter.setData(itemInfos);
		itemList.setDividerHeight(0);
		itemList.setCacheColorHint(0);
		adapter.setOrderItemListener(this);
		itemList.setFocusable(false);
		// 设置付款方式
		moneyText.setText(PriceFormatter.format(Double.parseDouble(orderContent.getTotalMoney())));
		// With no coupon, the coupon row still shows a zero deduction.
		if (datas.getCoupon() != null) {
			couponText.setText("-\t" + PriceFormatter.format(datas.getCoupon().getAmount()));
		} else {
			couponText.setText("-\t" + PriceFormatter.format(0.0));
		}
		bonusText.setText("-\t" + PriceFormatter.format(Double.parseDouble(orderContent.getBonusMoney())));
		banText.setText("-\t" + PriceFormatter.format(Double.parseDouble(orderContent.getBanMoney())));
		pointsText.setText("-\t" + PriceFormatter.format(Double.parseDouble(orderContent.getPointsMoney())));
		if (datas.getTrade() != null) {
			String title = datas.getTrade().getInvoiceTitle();
			// An empty invoice title hides the invoice area. The title "单位" is shown as the
			// company name taken from the trade, and any other title is shown as it is.
			if (title.length() == 0) {
				invoiceLayout.setVisibility(View.GONE);
			} else {
				if ("单位".equals(title)) {
					invoiceText.setText(datas.getTrade().getInvoiceCompany());
				} else {
					invoiceText.setText(title);
				}
			}
		}
		// The count is wrapped in a font tag so Html.fromHtml colours just the number inside the
		// sentence.
		goodsCountText.setText(Html.fromHtml("共<font color='#FF676C'>" + countNum + "</font>件商品"));
		totalText.setText(PriceFormatter.format(Double.parseDouble(orderContent.getPayMoney())));
		// Returns to the top after a rebind, so a refresh shows the order from its start.
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 更新订单状态
	 * 
	 * @param orderStatus
	 */
	public void updateStatusView(String orderStatus, TextView view, OrderInfo orders) {
		// An empty or null pay type shows a default pay-type label instead of the raw value.
		boolean noPayType = false;
		if (TextUtils.isEmpty(orders.getPayType())) {
			noPayType = true;
		}
		// 未付款
		if (orderStatus.equals("UNPAYED") && orders.getPayRemainTime() > 0) {
			// Unpaid with payment time left offers cancel and pay. Once payRemainTime reaches zero
			// or below, the next branch treats the order like a cancelled one.
			payType.setText("");
			view.setText(context.getString(R.string.dai_fu_kuan));
			bottomLayout.setVisibility(View.GONE);
			deleteButton.setText(R.string.lz_str_order_cancel);
			payButton.setText(R.string.lz_str_order_pay_directory);
			deleteButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("CANCELED") || (orderStatus.equals("UNPAYED") && orders.getPayRemainTime() <= 0)) {
			// Cancelled or expired-unpaid orders offer delete and buy again, and clear the
			// pay-type text.
			payType.setText("");
			view.setText(context.getString(R.string.yiquxiao));
			view.setTextColor(context.getResources().getColor(R.color.lz_font_tip));
			bottomLayout.setVisibility(View.GONE);
			deleteButton.setText(R.string.lz_str_order_delete);
			payButton.setText(R.string.lz_str_order_buy_re);
			deleteButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("PAYED")) {// 已付款，未发货
			// PAYED, UNSHIPPED, CHECK and PRT set the same views: awaiting shipment,
			// remind-shipment and refund buttons, and refundable set true.
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.dai_fa_huo));
			bottomLayout.setVisibility(View.GONE);
			payButton.setText(R.string.lz_str_remind_ship);
			deleteButton.setText(R.string.lz_str_tk);
			refundable = true;
			deleteButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("UNSHIPPED")) {// 已付款，未发货
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.dai_fa_huo));
			bottomLayout.setVisibility(View.GONE);
			payButton.setText(R.string.lz_str_remind_ship);
			deleteButton.setText(R.string.lz_str_tk);
			refundable = true;
			deleteButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("CHECK")) {// 已付款，未发货
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.dai_fa_huo));
			bottomLayout.setVisibility(View.GONE);
			payButton.setText(R.string.lz_str_remind_ship);
			deleteButton.setText(R.string.lz_str_tk);
			refundable = true;
			deleteButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("PRT")) {// 已付款，未发货
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.dai_fa_huo));
			bottomLayout.setVisibility(View.GONE);
			payButton.setText(R.string.lz_str_remind_ship);
			deleteButton.setText(R.string.lz_str_tk);
			refundable = true;
			deleteButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("PICKING")) {// 已付款，未发货
			// PICKING and PACKLEFT look the same as the awaiting-shipment states above, but hide
			// the delete/refund button, so no refund can be started from this screen.
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.dai_fa_huo));
			bottomLayout.setVisibility(View.GONE);
			payButton.setText(R.string.lz_str_remind_ship);
			refundable = true;
			deleteButton.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("PACKLEFT")) {// 已付款，未发货
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.dai_fa_huo));
			bottomLayout.setVisibility(View.GONE);
			payButton.setText(R.string.lz_str_remind_ship);
			refundable = true;
			deleteButton.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("UNRECEIVED") && orders.getReceiveRemainTime() > 0) {
			// Awaiting receipt with time left shows the formatted remaining time and a
			// confirm-receipt button, then schedules the tick that counts the time down one second
			// later.
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.dai_shou_huo));
			bottomLayout.setVisibility(View.VISIBLE);
			payPriceText.setText("(" + DateUtil.formatCountdown(orderDetail.getTrade().getReceiveRemainTime()) + ")");
			deleteButton.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
			payButton.setText(R.string.lz_str_confirm_receipt);
			priceInfoLayout.setVisibility(View.VISIBLE);
			handler.postDelayed(autoConfirmTask, 1000);
		} else if (orderStatus.equals("RECEIVED") || (orderStatus.equals("UNRECEIVED") && orders.getReceiveRemainTime() <= 0)) {
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.dai_pin_jia));
			bottomLayout.setVisibility(View.GONE);
			deleteButton.setText(R.string.lz_str_go_comment);
			deleteButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("FINISHED")) {
			// A finished order offers delete and buy again, and its status text is shown in blue.
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.yiwancheng));
			view.setTextColor(context.getResources().getColor(R.color.order_btn_blue_color));
			deleteButton.setText(R.string.lz_str_order_delete);
			deleteButton.setVisibility(View.VISIBLE);
			payButton.setText(R.string.lz_str_order_buy_again);
			payButton.setVisibility(View.VISIBLE);
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("REFUND")) {
			// REFUND, CLOSED, RUNNING_OLD_LIZI and unrecognised statuses set only the status text
			// and hide the price-detail area; the button labels and visibility keep whatever an
			// earlier call set.
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.tuihuotuikuan));
			refundable = false;
			view.setTextColor(context.getResources().getColor(R.color.red));
			priceInfoLayout.setVisibility(View.GONE);
		} else if (orderStatus.equals("CLOSED")) {
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.jiaoyiguanbi));
			view.setTextColor(context.getResources().getColor(R.color.lz_font_tip));
			priceInfoLayout.setVisibility(View.GONE);
		} else if (orderStatus.equals("RUNNING_OLD_LIZI")) {
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText(context.getString(R.string.oldordering));
			priceInfoLayout.setVisibility(View.GONE);
		} else {
			if (noPayType) {
				payType.setText(R.string.lz_str_buy_type);
			} else {
				payType.setText(orders.getPayType());
			}
			view.setText("未知错误");
			view.setTextColor(context.getResources().getColor(R.color.red));
			priceInfoLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Both action buttons are dispatched on their current label rather than on the status, so
		// each label compared here must match exactly the text updateStatusView put on the button.
		int i = view.getId();
		if (i == R.id.delete_button) {// 删除或者取消订单订单
			// If the label matches none of the expected texts, the tap shows an unknown-error
			// toast.
			String buttonText = deleteButton.getText().toString().trim();
			if (buttonText.equals("取消订单")) {
				showConfirm(orderNumber, "确定要取消该订单吗？", 1);
			} else if (buttonText.equals("删除订单")) {
				showConfirm(orderNumber, "确定要删除该订单吗？", 2);
			} else if (buttonText.equals("退款")) {
				// The refund screen gets the trade's order id with id_type "orderId", and is
				// started for result with request code 100.
				Intent intent = new Intent(SeeDetailActivity.this, LiziTkActivity.class);
				intent.putExtra("str_id", orderDetail.getTrade().getOrderId());
				if (!refundable) {
					intent.putExtra("isselect", "true");
				} else {
					intent.putExtra("isselect", "false");
				}
				intent.putExtra("id_type", "orderId");
				startActivityForResult(intent, 100);
			} else if (buttonText.equals("去评价")) {
				Intent intent = new Intent(this, CommentEditActivity.class);
				intent.putExtra("tradeId", orderNumber);
				startActivity(intent);
			} else {
				showToast(R.string.lz_str_unknow_error);
			}
			// 立即付款或者再次购买
		} else if (i == R.id.go_pay_button) {
			String buttonText = payButton.getText().toString().trim();
			// Paying sends order/pay under request code 5, whose reply handleResponse turns into
			// the payment screen or a reload.
			if (buttonText.equals("立即付款")) {
				showLoading();
				RequestParams params = new RequestParams();
				params.put("orderNum", orderNumber);
				ApiClient.request("order/pay", params, true, 5, this);
				// 确认收货
			} else if (buttonText.equals("确认收货")) {
				showConfirm(orderNumber, "确定收货吗？", 3);
			} else if (buttonText.equals("重新购买")) {
				// Both rebuy labels lead to the same type-4 cart request; only the confirmation
				// text differs.
				showConfirm(orderNumber, "是否将商品重新加入购物车？", 4);
			} else if (buttonText.equals("再次购买")) {
				showConfirm(orderNumber, "是否再次购买该商品？", 4);
			} else if (buttonText.equals("提醒发货")) {// 提醒发货
				remindShipment();
			}
		} else if (i == R.id.arrow_layout) {
			onArrowLayoutClick();
			// 商铺跳转到商铺首页
		} else if (i == R.id.layout_shop) {// 店铺详情信息
			// Nothing happens until bindOrder has stored a non-empty shop id.
			if (!TextUtils.isEmpty(shopId)) {
				Intent intent = new Intent(SeeDetailActivity.this, ShopActivity.class);
				intent.putExtra("shopIdStr", shopId);
				startActivity(intent);
			}
		} else if (i == R.id.confrimmeg_img) { // 跳到小能页面
			// 当订单部位空时
			if (orderDetail != null) {
				// If the order has no shop, the customer-service call is made with a null seller
				// id and name.
				String sellerId = null;
				String sellerName = null;
				MobclickAgent.onEvent(context, "小能客服点击");
				if (orderDetail.getShop() != null) {
					sellerId = orderDetail.getShop().getSellerId();
					sellerName = orderDetail.getShop().getShopName();
				}
				NetworkUtils.openCustomerService(sellerId, sellerName, NetworkUtils.getServiceKey());
			}
		} else if (i == R.id.layout_logisticstrace) {
			if (orderDetail != null) {
				List<LogisticTrack> logisticsDetails = new ArrayList<LogisticTrack>();
				// Copies old-format records into new LogisticTrack objects, so the trace screen
				// always gets one type. Like the preview, it prefers the new list.
				if (orderDetail.getLogisticsDetails().size() > 0) {
					// The new-format list is handed over directly; old-format entries are copied
					// into a fresh list.
					logisticsDetails = orderDetail.getLogisticsDetails();
				} else {
					List<LogisticTrack> logisticsDetailsOld = orderDetail.getOldLogisticsDetails();
					if (logisticsDetailsOld.size() > 0) {
						for (int i2 = 0; i2 < logisticsDetailsOld.size(); i2++) {
							logisticsDetails.add(new LogisticTrack(logisticsDetailsOld.get(i2).getContent(), logisticsDetailsOld.get(i2).getTime()));
						}
					}
				}
				// Both cache entries are written before the trace screen starts, since the trace
				// screen receives the tracks through the cache rather than the intent; only the
				// order number goes in the intent.
				LiziApplication.getInstance().getDataCache().put("logisticsDetails", logisticsDetails);
				LiziApplication.getInstance().getDataCache().put("logistics", orderDetail.getLogistics());
				Intent intent = new Intent(SeeDetailActivity.this, LogisticsTraceActivity.class);
				intent.putExtra("tradeId", orderNumber);
				startActivity(intent);
			}
		}
	}

	/**
	 * 提醒发货
	 */
	public void remindShipment() {
		// The reminder is local: when the network check passes, the loading view is shown and a
		// toast appears one second later; no request is sent here.
		if (NetworkUtils.checkNetwork(true)) {
			showLoading();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showToast(R.string.ask_send_tips);
				}
			}, 1000);
		}
	}

	/**
	 * 弹出确认框，确认后执行对应的订单操作
	 * 
	 * @param id
	 *            交易单号
	 * @param message
	 *            确定框中的提示语句
	 * @param type
	 *            操作类型
	 */
	public void showConfirm(final String id, String message, final int type) {
		// Asks before a destructive or cart-changing action. The type code is reused as the
		// request code, so handleResponse receives the reply under the same number: 1 cancel, 2
		// remove, 3 confirm receipt, 4 cart add. Choosing "think more" only closes the dialog.
		final ConfirmDialog confirmDialog = new ConfirmDialog(SeeDetailActivity.this);
		confirmDialog.show();
		confirmDialog.setMessage(message).setConfirmText(getString(R.string.confirm)).setCancelText(getString(R.string.lz_str_think_more)).setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the loading view and request start, so only one overlay
				// is visible at a time.
				confirmDialog.dismiss();
				switch (type) {
				case 1:// 取消订单
					showLoading();
					RequestParams params = new RequestParams();
					params.put("orderNum", id);
					ApiClient.request("order/cancel", params, false, 1, SeeDetailActivity.this);
					break;
				case 2:// 删除订单
					showLoading();
					RequestParams param1 = new RequestParams();
					param1.put("orderNum", id);
					ApiClient.request("order/remove", param1, false, 2, SeeDetailActivity.this);
					break;
				case 3:// 确认收货
					showLoading();
					RequestParams params2 = new RequestParams();
					params2.put("orderNum", id);
					ApiClient.request("order/confirmRecv", params2, false, 3, SeeDetailActivity.this);
					break;
				case 4:// 重新购买
					showLoading();
					RequestParams params3 = new RequestParams();
					// For the cart add, the order number passed in as id is sent under the
					// "orderId" key.
					params3.put("orderId", id);
					ApiClient.request("cart/add/one", params3, false, 4, SeeDetailActivity.this);
					break;
				default:
					showToast(R.string.lz_str_unknow_error);
					break;
				}
			}
		}).setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through the title bar's back click, so both take the same path;
			// returning true stops the default back handling.
			titleBack.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void openShop(String shopId) {
		// Called by the item adapter when a row asks for its shop; it opens the shop page the same
		// way the shop row does.
		Intent intent = new Intent(SeeDetailActivity.this, ShopActivity.class);
		intent.putExtra("shopIdStr", shopId);
		startActivity(intent);
	}

	@Override
	public void onPriceUpdate(String itemId, String skuId, int price, long activityId, long activityType, double realPrice) {

	}

	@Override
	public void onStatusChanged(int id, String message) {
	}

	@Override
	public void openGoodsDetail(String shopId, String goodsId) {
		Intent intent = new Intent(SeeDetailActivity.this, GoodsDetailActivity.class);
		intent.putExtra("itemId", goodsId);
		startActivity(intent);
	}

	@Override
	public void onSelectionChanged(String itemId, String skuId, String groupId, int indexGroup, int indexChild) {

	}

	@Override
	public void openRefundById(String orderId) {
		// Refund started from a single item row: it passes that item's id with id_type
		// "orderDetailId", always sends isselect "true", and is started without a result request.
		Intent intent = new Intent(SeeDetailActivity.this, LiziTkActivity.class);
		intent.putExtra("str_id", orderId);
		intent.putExtra("isselect", "true");
		// 订单详情的id
		intent.putExtra("id_type", "orderDetailId");
		startActivity(intent);
	}
}
