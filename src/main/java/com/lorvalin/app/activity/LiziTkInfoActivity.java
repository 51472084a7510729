/*
 * Shows the detail of one refund, picked by the refundNum intent extra, and offers the actions its
 * current status allows. On resume, if the application-wide refresh flag is set, loadData asks for
 * refund/detail. onRequestResult gets the reply under code 2, wraps it in OrderInfo2, and
 * bindRefundDetail shows, hides and fills the status, detail-row, logistics, return-address,
 * button and product sections. A successful bind clears the flag; a failure, a retry tap or a
 * successful cancel sets it, so it decides whether the next resume reloads. Button clicks act on
 * the button's current label, and some statuses post refreshRunnable to the shared handler, which
 * each bind and onDestroy first remove.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.OrderInfo2;
import com.lorvalin.app.bean.RefundInfo;
import com.lorvalin.app.bean.ReturnAddress;
import com.lorvalin.app.bean.Store;
import com.lorvalin.app.bean.LogisticTrack;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.views.RoundedImageView;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.util.ScreenUtils;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 退款信息界面
 */
public class LiziTkInfoActivity extends BaseActivity {

	/** 加载错误 */
	private LinearLayout messageView = null;
	private TextView messageText = null;

	/** 退款内容 */
	private ScrollView contentScroll = null;

	/** 退款状态栏 */
	private LinearLayout statusLayout = null;
	private TextView statusText = null;

	/** 中间状态栏 */
	private LinearLayout detailRowOne = null;
	private LinearLayout detailRowTwo = null;
	private LinearLayout detailRowThree = null;
	private LinearLayout detailRowFour = null;
	private LinearLayout detailRowFive = null;
	private TextView detailRowOneText = null;
	private TextView detailRowTwoText = null;
	private TextView detailRowThreeText = null;
	TextView detailRowFourText = null;

	/** 物流显示信息 */
	private LinearLayout logisticsLayout = null;
	private TextView logisticsNameText = null;
	private TextView logisticsCodeText = null;
	private TextView logisticsAddressText = null;
	private TextView logisticsPhoneText = null;

	/** 按钮栏 */
	private RelativeLayout buttonBar = null;
	private Button leftButton = null;
	private Button rightButton = null;

	/** 卖家退货地址 */
	private LinearLayout returnAddressLayout = null;
	private TextView returnNameText = null;
	private TextView returnPhoneText = null;
	private LinearLayout returnItemsLayout = null;

	/** 退款商品信息 */
	private LinearLayout amountLayout = null;
	private TextView shopNameText = null;
	private ImageView arrowImage = null;
	private TextView refundModeText = null;
	private TextView refundToText = null;
	private TextView amountText = null;
	private TextView reasonText = null;
	private TextView applyTimeText = null;
	private TextView orderNoText = null;
	private TextView statusText2 = null;
	private TextView productNameText = null;
	private LinearLayout imagesLayout = null;

	/** 退款编号 */
	String refundNum = "";
	/** 退款单信息 */
	OrderInfo2 refundDetail = null;

	/** 退款审核状态 */
	String status = "";
	
	/**
	 * Limits the delayed refresh: a bind queues refreshRunnable only while this is 2 or less.
	 */
	int retryCount = 0;

	/**
	 * Posted to the inherited handler one second after binding the applying, rejected, unreturned
	 * or not-taken-over states, and removed at the start of each bind and in onDestroy.
	 */
	Runnable refreshRunnable = new RefreshRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903217);
		// Views are bound first, then the refresh flag is set, so the onResume that follows
		// creation calls loadData.
		initViews();
		((LiziApplication) getApplication()).setNeedRefresh(true);
	}

	void initViews() {
		initTitleBar();
		titleText.setText(2131100090);

		messageView = (LinearLayout) findViewById(R.id.liziInfoMessageLayout);
		messageText = (TextView) findViewById(R.id.liziInfoMessageText);

		// The content stays hidden until a bind succeeds; showMessage switches it against the
		// message view.
		contentScroll = (ScrollView) findViewById(R.id.liziinfoContentText);
		contentScroll.setVisibility(View.GONE);

		// Without a refundNum extra, none of the section views below are looked up, and a
		// non-clickable message takes the place of the content.
		if (getIntent().hasExtra("refundNum")) {
			refundNum = getIntent().getExtras()
					.getString("refundNum");

			// 退款状态
			statusLayout = (LinearLayout) findViewById(R.id.liziinfoStatusLayout);
			statusText = (TextView) findViewById(R.id.liziinfoStautsText);
			statusLayout.setVisibility(View.GONE);

			// 中间状态栏
			detailRowOne = (LinearLayout) findViewById(R.id.liziinfoDetailRowOne);
			detailRowTwo = (LinearLayout) findViewById(R.id.liziinfoDetailRowTwo);
			detailRowThree = (LinearLayout) findViewById(R.id.liziinfoDetailRowThree);
			detailRowFour = (LinearLayout) findViewById(R.id.liziinfoDetailRowFour);
			detailRowFive = (LinearLayout) findViewById(R.id.liziinfoDetailRowFive);
			detailRowOneText = (TextView) findViewById(R.id.liziinfoDetailOneText);
			detailRowTwoText = (TextView) findViewById(R.id.liziinfoDetailTwoText);
			detailRowThreeText = (TextView) findViewById(R.id.liziinfoDetailThreeText);
			detailRowFourText = (TextView) findViewById(R.id.liziinfoDetailFourText);
			detailRowOne.setVisibility(View.GONE);
			detailRowTwo.setVisibility(View.GONE);
			detailRowThree.setVisibility(View.GONE);
			detailRowFour.setVisibility(View.GONE);
			detailRowFive.setVisibility(View.GONE);

			// 物流信息
			logisticsLayout = (LinearLayout) findViewById(R.id.liziinfoLogisticsLayout);
			logisticsNameText = (TextView) findViewById(R.id.liziinfoLogisticsGsText);
			logisticsCodeText = (TextView) findViewById(R.id.liziinfoLogisticsCodeText);
			logisticsAddressText = (TextView) findViewById(R.id.liziinfoLogisticsAddressText);
			logisticsPhoneText = (TextView) findViewById(R.id.liziinfoLogisticsPhoneText);
			logisticsLayout.setVisibility(View.GONE);

			// 按钮
			buttonBar = (RelativeLayout) findViewById(R.id.liziinfoButtonBar);
			leftButton = (Button) findViewById(R.id.liziinfoLeftButton);
			rightButton = (Button) findViewById(R.id.liziinfoRightButton);
			buttonBar.setVisibility(View.GONE);
			// Both buttons go to onClick, which picks its action from the label that
			// bindRefundDetail set.
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);

			returnAddressLayout = (LinearLayout) findViewById(R.id.liziinfoReturnAddressLayout);
			returnNameText = (TextView) findViewById(R.id.liziinfoReturnNameText);
			returnPhoneText = (TextView) findViewById(R.id.liziinfoReturnPhoneText);
			returnItemsLayout = (LinearLayout) findViewById(R.id.liziinfoReturnItemsLayout);
			returnAddressLayout.setVisibility(View.GONE);

			// 退款商品信息
			amountLayout = (LinearLayout) findViewById(R.id.liziinfoAmountLayout);
			shopNameText = (TextView) findViewById(R.id.liziinfoProductActivityText);
			arrowImage = (ImageView) findViewById(R.id.infoShopFinancesImage);
			// The arrow opens a customer-service chat with the shop; see onClick.
			arrowImage.setOnClickListener(this);
			refundModeText = (TextView) findViewById(R.id.liziinfoRefundModeText);
			amountText = (TextView) findViewById(R.id.liziinfoAmountText);
			refundToText = (TextView) findViewById(R.id.liziinfoRefundToText);
			reasonText = (TextView) findViewById(R.id.liziinfoReasonText);
			applyTimeText = (TextView) findViewById(R.id.liziinfoApplyTimeText);
			orderNoText = (TextView) findViewById(R.id.liziinfoOrderNumberText);
			statusText2 = (TextView) findViewById(R.id.liziinfoStatusText);
			productNameText = (TextView) findViewById(R.id.liziinfoProductNameText);
			imagesLayout = (LinearLayout) findViewById(R.id.liziinfoImagesLayout);
			amountLayout.setVisibility(View.GONE);
		} else {
			showMessage(getString(2131100347), false, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is true after onCreate, a failed load or a successful cancel, and false after a
		// successful bind or an arrow tap, so returning to a loaded screen refetches only if
		// something has set the flag again.
		if (((LiziApplication) getApplication()).isNeedRefresh()) {
			loadData();
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		// Shows the loading state, then asks for refund/detail; the reply reaches onRequestResult
		// as code 2.
		showLoading();
		RequestParams params = new RequestParams();
		params.put("refundNum", refundNum);
		ApiClient.request("refund/detail", params, true,
				2, LiziTkInfoActivity.this);
	}

	private void showRefundDetail(ApiJsonObject json) {
		// A null payload is handled like a request error: the flag is set and a tappable message
		// offers a retry.
		if (json != null) {
			((LiziApplication) getApplication()).setNeedRefresh(false);
			refundDetail = new OrderInfo2(json);
			bindRefundDetail(refundDetail);
		} else {
			((LiziApplication) getApplication()).setNeedRefresh(true);
			showMessage(getString(2131099787), true, true);
		}
	}

	public void bindRefundDetail(OrderInfo2 refundDetail) {

		// Hides the message view and shows the scroll content before the sections are filled.
		showMessage("", false, false);
		
		// 获取退款信息
		RefundInfo refundInfo = refundDetail.getRefundInfo();
		Store shopInfo = refundDetail.getShopInfo();

		// status picks the branch below; a value that is not listed, like ARBITRATE, changes no
		// section above the product block, so those sections keep what the previous bind or
		// initViews left.
		status = refundInfo.getStatus();
		// 移除尚未执行的刷新
		handler.removeCallbacks(refreshRunnable);
		
		// 显示每个状态的按钮和文案，隐藏其他内容
		if (status.equals("REFUNDAPPLYING")) { // 退款申请中
			// Applying: all five detail rows are shown, with only the right button visible.
			logisticsLayout.setVisibility(View.GONE);
			returnAddressLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(2131100131);

			detailRowOne.setVisibility(View.VISIBLE);
			detailRowTwo.setVisibility(View.VISIBLE);
			detailRowThree.setVisibility(View.VISIBLE);
			detailRowFour.setVisibility(View.VISIBLE);
			detailRowFive.setVisibility(View.VISIBLE);
			detailRowOneText.setText(getResources().getString(
					2131100106));
			detailRowTwoText.setText(getResources().getString(
					2131100107));
			detailRowThreeText.setText(getResources().getString(
					2131100108));

			buttonBar.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setText(getResources().getString(
					2131100092));
			rightButton.setText(getResources().getString(
					2131100093));
			//开始刷新
			if (retryCount<=2) {
				// Queues another load one second later while retryCount is at most 2.
				handler.postDelayed(refreshRunnable, 1000);
			}
		} else if (status.equals("REFUNDCANCELED")) { // 客户取消申请

			// Cancelled by the customer: only rows one and two are shown, row one holds the cancel
			// time, and the right button's label decides what onClick does.
			logisticsLayout.setVisibility(View.GONE);
			returnAddressLayout.setVisibility(View.GONE);
			detailRowOne.setVisibility(View.VISIBLE);
			detailRowTwo.setVisibility(View.VISIBLE);
			detailRowThree.setVisibility(View.GONE);
			detailRowFour.setVisibility(View.GONE);
			detailRowFive.setVisibility(View.GONE);

			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(2131100122);
			detailRowOneText.setText("取消时间：" + refundInfo.getCancelTime());

			buttonBar.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(2131100125);

		} else if (status.equals("REJECTED")) { // 商家拒绝申请
			// Rejected: row one holds the handle time and row two the reject reason; both buttons
			// are shown and a delayed refresh is queued.
			logisticsLayout.setVisibility(View.GONE);
			returnAddressLayout.setVisibility(View.GONE);
			detailRowOne.setVisibility(View.VISIBLE);
			detailRowTwo.setVisibility(View.VISIBLE);
			detailRowThree.setVisibility(View.VISIBLE);
			detailRowFour.setVisibility(View.GONE);
			detailRowFive.setVisibility(View.VISIBLE);

			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(2131100126);
			detailRowOneText.setText("拒绝时间：" + refundInfo.getHandleTime());
			detailRowTwoText.setText("拒绝理由：" + refundInfo.getRejectReason());

			buttonBar.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setText(getResources().getString(
					2131100092));
			rightButton.setText(2131100121);
			if (retryCount<=2) {
				handler.postDelayed(refreshRunnable, 1000);
			}
		} else if (status.equals("ARBITRATE")) { // 仲裁中
			// 状态栏和按钮保持不变
		} else if (status.equals("UNRETURNED")) { // 未退货
			// Unreturned: the logistics section is filled from refundInfo; the company line joins
			// the company and its extra string with no separator, e.g. "A" and "(B)" give "A(B)".
			logisticsLayout.setVisibility(View.VISIBLE);
			String gs = refundInfo.getLogisticsCompany() + refundInfo.getLogisticsCompanyExtra();
			logisticsNameText.setText(gs);
			logisticsCodeText.setText(refundInfo.getLogisticsCode());
			logisticsAddressText.setText(refundInfo.getLogisticsAddress());
			logisticsPhoneText.setText(refundInfo.getLogisticsPhone());

			returnAddressLayout.setVisibility(View.GONE);

			detailRowOne.setVisibility(View.VISIBLE);
			detailRowTwo.setVisibility(View.GONE);
			detailRowThree.setVisibility(View.GONE);
			detailRowFour.setVisibility(View.GONE);
			detailRowFive.setVisibility(View.VISIBLE);

			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(2131100127);

			buttonBar.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(2131100129);
			//开始刷新
			if (retryCount<=2) {
				handler.postDelayed(refreshRunnable, 1000);
			}
		} else if (status.equals("NOTTAKEOVER")) { // 卖家未收到退货
			// The seller has not received the return: the logistics section and the seller's
			// return address are both shown, and there are no buttons.
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(2131100130);

			detailRowOne.setVisibility(View.VISIBLE);
			detailRowTwo.setVisibility(View.VISIBLE);
			detailRowThree.setVisibility(View.GONE);
			detailRowFour.setVisibility(View.GONE);
			detailRowFive.setVisibility(View.VISIBLE);
			detailRowOneText.setText(2131100128);

			buttonBar.setVisibility(View.GONE);

			logisticsLayout.setVisibility(View.VISIBLE);
			String gs2 = refundInfo.getLogisticsCompany() + refundInfo.getLogisticsCompanyExtra();
			logisticsNameText.setText(gs2);
			logisticsCodeText.setText(refundInfo.getLogisticsCode());
			logisticsAddressText.setText(refundInfo.getLogisticsAddress());
			logisticsPhoneText.setText(refundInfo.getLogisticsPhone());

			// 卖家退货信息
			returnAddressLayout.setVisibility(View.VISIBLE);
			ReturnAddress returnAddress = refundDetail.getReturnAddress();
			returnNameText.setText(returnAddress.getName());
			returnPhoneText.setText(returnAddress.getPhone());
			List<LogisticTrack> returnItems = refundDetail.getReturnItems();
			// The rows are cleared before being added, so a reload does not duplicate them.
			returnItemsLayout.removeAllViews();
			// Each track becomes an inflated row with its title and content separated by three
			// tabs; an empty list hides the container.
			if (returnItems.size() > 0) {
				returnItemsLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < returnItems.size(); i++) {
					View view = LayoutInflater.from(context).inflate(
							2130903269, null);
					TextView text = (TextView) view
							.findViewById(R.id.askAfterCellText);
					text.setText(returnItems.get(i).getTitle() + "\t\t\t"
							+ returnItems.get(i).getContent());
					returnItemsLayout.addView(view);
				}
			} else {
				returnItemsLayout.setVisibility(View.GONE);
			}
			if (retryCount<=2) {
				handler.postDelayed(refreshRunnable, 1000);
			}
		} else if (status.equals("REFUNDING")) { // 退款中
			// Refunding: refund type "1" shows the handle time and any other type the receive
			// time; there are no buttons.
			statusLayout.setVisibility(View.VISIBLE);
			if (refundInfo.getRefundType().equals("1")) {
				statusText.setText(2131100119);
				detailRowOneText.setText("商家同意时间：" + refundInfo.getHandleTime());
			} else {
				statusText.setText(2131100118);
				detailRowOneText.setText("确认收货时间：" + refundInfo.getReceiveTime());
			}
			logisticsLayout.setVisibility(View.GONE);
			returnAddressLayout.setVisibility(View.GONE);
			detailRowOne.setVisibility(View.VISIBLE);
			detailRowTwo.setVisibility(View.VISIBLE);
			detailRowThree.setVisibility(View.VISIBLE);
			detailRowFour.setVisibility(View.GONE);
			detailRowFive.setVisibility(View.GONE);
			detailRowTwoText.setText("退款将在3个工作日之内完成");

			buttonBar.setVisibility(View.GONE);
		} else if (status.equals("REFUNDED")) { // 退款成功
			// Refunded: row one holds the completion time and row two a bank-settlement note;
			// there are no buttons.
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText("退款完成");

			logisticsLayout.setVisibility(View.GONE);
			returnAddressLayout.setVisibility(View.GONE);
			detailRowOne.setVisibility(View.VISIBLE);
			detailRowTwo.setVisibility(View.VISIBLE);
			detailRowThree.setVisibility(View.VISIBLE);
			detailRowFour.setVisibility(View.GONE);
			detailRowFive.setVisibility(View.GONE);
			detailRowOneText.setText("退款完成时间" + refundInfo.getRefundedTime());
			detailRowTwoText
					.setText("温馨提示：由于银行网店结算需要时间，视银行不同退款完成后现金到账时间大致需要2-10个工作日");

			buttonBar.setVisibility(View.GONE);
		}

		// 商品信息
		amountLayout.setVisibility(View.VISIBLE);
		shopNameText.setText(shopInfo.getShopName());
		// Only type "1" is labelled refund-only; every other value reads as return and refund.
		if (refundInfo.getRefundType().equals("1")) {
			refundModeText.setText("仅退款");
		} else {
			refundModeText.setText("退货退款");
		}
		// The amount string is parsed as a double before formatting; a non-numeric value throws
		// NumberFormatException here.
		amountText.setText(PriceFormatter.format(Double.parseDouble(refundInfo
				.getAmount())));
		applyTimeText.setText(refundInfo.getApplyTime());
		orderNoText.setText(refundInfo.getOrderNum());
		productNameText.setText(refundInfo.getProductName());
		// 退款理由
		String reason = refundInfo.getReasonCode();
		// Codes R1 to R9 map to fixed reason texts; any other code leaves reasonText as it was.
		if (reason.equals("R1")) {
			reasonText.setText("30天无理由退换货");
		} else if (reason.equals("R2")) {
			reasonText.setText("拍错了/订单信息错误");
		} else if (reason.equals("R3")) {
			reasonText.setText("认为是假货");
		} else if (reason.equals("R4")) {
			reasonText.setText("收到商品与描述不符");
		} else if (reason.equals("R5")) {
			reasonText.setText("收到商品少件、破损或污渍");
		} else if (reason.equals("R6")) {
			reasonText.setText("效果不好/不喜欢");
		} else if (reason.equals("R7")) {
			reasonText.setText("使用后过敏");
		} else if (reason.equals("R8")) {
			reasonText.setText("未按约定时间发货");
		} else if (reason.equals("R9")) {
			reasonText.setText("其他");
		}

		// 退款去向
		if (refundInfo.getRefundTo().equals("balance")) {
			// Only the exact value "balance" selects the balance wording; anything else reads as a
			// refund to the original payment method.
			refundToText.setText("退至我的橙果余额");
		} else {
			refundToText.setText("退至原支付方式");
		}
		// 交易状态
		String orderStatus = refundDetail.getOrderStatus();
		// PAYED, CHECK, PRT, PICKING, PACKLEFT and UNRECEIVED all read as awaiting shipment; an
		// unknown code keeps the previous text.
		if (orderStatus.equals("UNPAYED")) {
			statusText2.setText("等待付款");
		} else if (orderStatus.equals("CANCELED")) {
			statusText2.setText("已取消");
		} else if (orderStatus.equals("PAYED")) {
			statusText2.setText("待发货");
		} else if (orderStatus.equals("CHECK")) {
			statusText2.setText("待发货");
		} else if (orderStatus.equals("PRT")) {
			statusText2.setText("待发货");
		} else if (orderStatus.equals("PICKING")) {
			statusText2.setText("待发货");
		} else if (orderStatus.equals("PACKLEFT")) {
			statusText2.setText("待发货");
		} else if (orderStatus.equals("UNRECEIVED")) {
			statusText2.setText("待发货");
		} else if (orderStatus.equals("RECEIVED")) {
			statusText2.setText("已收货,待评价");
		} else if (orderStatus.equals("FINISHED")) {
			statusText2.setText("交易完成");
		} else if (orderStatus.equals("REFUND")) {
			statusText2.setText("退款退货");
		} else if (orderStatus.equals("CLOSED")) {
			statusText2.setText("交易关闭");
		} else if (orderStatus.equals("RUNNING_OLD_LIZI")) {
			statusText2.setText("旧平台订单进行中");
		}
		List<String> imageUrls = refundInfo.getImageUrls();
		// Thumbnails are rebuilt on each bind.
		imagesLayout.removeAllViews();
		// imageURL fills as the loop runs, but every listener gets this same array, so once the
		// loop ends each one sees all URLs; e.g. three URLs give three thumbnails tagged 0, 1 and
		// 2 that share one three-element array.
		String[] imageURL = new String[imageUrls.size()];

		// One params object is shared by all thumbnails: 60 dp square with a 16 dp right margin,
		// converted to pixels for this screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ScreenUtils.dp2px(LiziTkInfoActivity.this, 60.0f),
				ScreenUtils.dp2px(LiziTkInfoActivity.this, 60.0f));
		params.rightMargin = ScreenUtils.dp2px(context, 16.0f);

		for (int i = 0; i < imageUrls.size(); i++) {
			RoundedImageView imageView = createImageView();
			// The tag holds this thumbnail's index i into imageURL.
			imageView.setTag(i);
			// Passes the same drawable id that createImageView sets as the initial image.
			ImageLoader.display(imageUrls.get(i), imageView,
					2130837851);
			imageURL[i] = imageUrls.get(i);
			imagesLayout.addView(imageView, params);
			imageView.setOnClickListener(new ImageClickListener(
					LiziTkInfoActivity.this, imageURL));
		}
	}

	private RoundedImageView createImageView() {
		// Builds a non-oval RoundedImageView stretched with FIT_XY, with its background not
		// mutated, and preset to the drawable id that bindRefundDetail also passes to
		// ImageLoader.display.
		RoundedImageView imageView = new RoundedImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setCornerRadius(2131165268);
		imageView.setBorderWidth(2131165263);
		imageView.setMutateBackground(false);
		imageView.setBorderColor(getResources().getColor(2131492909));
		imageView.setOval(false);
		imageView.setImageDrawable(getResources().getDrawable(
				2130837851));
		return imageView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.infoShopFinancesImage:
			((LiziApplication) getApplication()).setNeedRefresh(false);
			if (refundDetail.getServiceInfo() == null) {
				showToast(2131100029);
			} else {
				// The shop id and name stay null when shop info is missing and are passed to
				// startChat that way.
				String shopId = null;
				String shopName = null;
				if (refundDetail != null && refundDetail.getShopInfo() != null) {
					shopId = refundDetail.getShopInfo().getShopId();
					shopName = refundDetail.getShopInfo().getShopName();
				}
				// Logs an analytics event before the chat starts.
				MobclickAgent.onEvent(context, "小能客服点击");
				NetworkUtils.startChat(shopId, shopName, NetworkUtils
						.getChatParams());
			}
			break;
		case R.id.liziInfoMessageLayout:
			((LiziApplication) getApplication()).setNeedRefresh(true);
			loadData();
			break;
		// 修改退款申请
		case R.id.liziinfoLeftButton:
			// Actions depend on the exact trimmed label, so a label that matches no literal does
			// nothing.
			String leftButtonText = leftButton.getText().toString().trim();
			if (leftButtonText.equals("修改退款申请")) {
				Intent leftIntent = new Intent(LiziTkInfoActivity.this,
						LiziTkActivity.class);
				leftIntent.putExtra("refundNum", refundNum);
				// Opens the refund form in update mode for this refund.
				leftIntent.putExtra("isUpdateOrNow", "update");
				leftIntent.putExtra("mModeStr", "revise");
				startActivity(leftIntent);
			}
			break;
		// 取消退款申请
		case R.id.liziinfoRightButton:
			String rightButtonText = rightButton.getText().toString().trim();
			// A cancel goes through a confirm dialog; only its confirm button sends the request.
			if (rightButtonText.equals("取消退款申请")) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(LiziTkInfoActivity.this);
				confirmDialog.show();
				confirmDialog
						.setMessage("是否确认申请退货退款？")
						.setConfirmText("确定").setCancelText("再想想")
						.setOnConfirmListener(new ConfirmListener(
								LiziTkInfoActivity.this, confirmDialog))
						.setOnCancelListener(new DismissListener(
								LiziTkInfoActivity.this, confirmDialog));
			} else if (rightButtonText.equals("重新申请退款")) { // 重新申请
				Intent rightIntent = new Intent(LiziTkInfoActivity.this,
						LiziTkActivity.class);
				rightIntent.putExtra("refundNum", refundNum);
				// Reapplying opens the same form marked new.
				rightIntent.putExtra("isUpdateOrNow", "new");
				rightIntent.putExtra("mModeStr", "again");
				startActivity(rightIntent);
			} else if (rightButtonText.equals("填写退货物流")) { // 跳转到填写退货物流界面
				// Opens the screen for entering return logistics for this refund.
				Intent intent = new Intent(LiziTkInfoActivity.this,
						LiziWlInfoActivity.class);
				intent.putExtra("refundNum", refundNum);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the detail and removes any queued refresh, so it does not fire after destroy.
		refundDetail = null;
		handler.removeCallbacks(refreshRunnable);
	}

	/**
	 * 根据状态显示提示或者空白
	 * 
	 * @param msg 提示文字
	 * @param isShow 是否可点击提示重新加载
	 * @param showMessageView 是否显示提示视图
	 */
	private void showMessage(String msg, boolean isShow, boolean showMessageView) {
		// With showMessageView false, msg and isShow are ignored and the content is shown instead.
		if (showMessageView) {
			messageText.setText(msg);
			if (isShow) {
				messageView.setOnClickListener(this);
			} else {
				messageView.setOnClickListener(null);
			}
			contentScroll.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
			contentScroll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestResult(ApiResponse rp, int apiCode) {

		// Replies that arrive while the activity is finishing are dropped before any view is
		// touched.
		if (this == null || isFinishing())
			return;
		super.onRequestResult(rp, apiCode);
		switch (apiCode) {
		// 退款详情
		case 2:
			// A failed detail request sets the refresh flag and shows a tappable retry message.
			if (rp.isError()) {
				LiziApplication.getInstance().setNeedRefresh(true);
				showMessage(getString(2131099787),
						true, true);
			} else {
				showRefundDetail(rp.getData());
			}
			break;
		case 3:
			// Cancel result: an error shows the server message; success sets the flag, shows a
			// toast and reloads so the new status is bound.
			if (rp.isError()) {
				showToast(rp.getMessage());
			} else {
				LiziApplication.getInstance().setNeedRefresh(true);
				showToast(2131099887);
				loadData();
			}
			break;
		default:
			break;
		}
	}

	/** The cancel dialog's confirm: cancels the refund; the answer comes as request 3. */
	static class ConfirmListener implements View.OnClickListener {
		private final LiziTkInfoActivity activity;
		private final ConfirmDialog dialog;

		ConfirmListener(LiziTkInfoActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog is closed first, then the loading state is shown while refund/cancel
			// runs.
			dialog.dismiss();
			activity.showLoading();
			RequestParams params = new RequestParams();
			params.put("refundNum", activity.refundNum);
			// Sends the activity's refundNum; on success the code-3 branch of onRequestResult sets
			// the refresh flag and reloads the detail.
			ApiClient.request("refund/cancel", params, true, 3, activity);
		}
	}
}
