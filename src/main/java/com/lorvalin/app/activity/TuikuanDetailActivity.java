/*
 * Shows one refund, identified by the refundNum intent extra, and lets the user act on it
 * according to its status. onResume requests the detail when the application-wide flag read by
 * isLoggedIn is set. onRequestResult receives the reply under request code 2, onDetailResponse
 * parses it into an OrderInfo2, and showRefund rebuilds the visible sections from it. For some
 * in-progress statuses showRefund queues refreshTask, which reloads after one second, so the
 * screen polls a few times. The two bottom buttons are reused for different actions, and onClick
 * picks the action from the label currently shown.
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
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.LogisticTrack;
import com.lorvalin.app.bean.Logistics;
import com.lorvalin.app.bean.OrderInfo2;
import com.lorvalin.app.bean.RefundDetail;
import com.lorvalin.app.bean.Store;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.views.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TuikuanDetailActivity extends BaseActivity {

	private LinearLayout errorLayout = null; // 异常提示

	private TextView errorText = null; // 异常信息
	private ScrollView returnScroll = null;

	// 退款状态
	private LinearLayout statusLayout = null;
	private TextView statusText = null;

	// 显示信息
	private LinearLayout showInfoLayout = null;
	/**
	 * These four numbered rows inside showInfoLayout are generic slots; showRefund decides per
	 * status which rows are visible and what rows 1 to 3 say.
	 */
	private LinearLayout showLayout1 = null, showLayout2 = null,
			showLayout3 = null, showLayout4 = null;
	private TextView showText1 = null, showText2 = null, showText3 = null;
	TextView showText4 = null;

	// 退货收件信息
	private LinearLayout userInfoLayout = null;
	private TextView addressText = null, phoneText = null, emailText = null,
			usernameText = null;

	// 按钮
	private RelativeLayout buttonLayout = null;
	private Button leftButton = null, rightButton = null;

	// 退款物流物流信息(退货)
	private LinearLayout successLayout = null;

	private TextView courierText = null; // 快递公司
	private TextView trackingNumberText = null; // 快递单号

	private LinearLayout logisticsLayout = null;

	// 商家信息
	private LinearLayout shopInfoLayout = null;
	private TextView shopNameText = null;
	private ImageView contactImage = null;
	// 退款信息
	private TextView typeText = null, methodText = null, moneyText = null,
			reasonText = null, dateText = null, orderNoText = null,
			orderStatusText = null, shopDescText = null;

	// 退款图片
	private LinearLayout picsLayout = null; // 退款图片

	/**
	 * Read from the intent in initViews; sent with every detail request and passed on to the apply
	 * and logistics screens.
	 */
	String refundNum = "";
	/**
	 * Last parsed response: null until the first successful load, and cleared in onDestroy; the
	 * contact click reads the store and customer service from it.
	 */
	OrderInfo2 refundInfo = null;
	/**
	 * Status string of the refund rendered last.
	 */
	String refundStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuikuan_detail);
		initViews();

		((LiziApplication) getApplication()).setLoggedIn(true);
	}

	void initViews() {

		initTitleBar();
		titleText.setText(R.string.lz_str_th);
		errorLayout = (LinearLayout) findViewById(R.id.error_layout);
		errorText = (TextView) findViewById(R.id.error_textview);
		returnScroll = (ScrollView) findViewById(R.id.return_sc);
		returnScroll.setVisibility(View.GONE);

		// Without the refundNum extra, only the error area is set up, and the error is shown
		// without a tap listener.
		if (getIntent().hasExtra("refundNum")) {

			refundNum = getIntent().getExtras().getString("refundNum");

			statusLayout = (LinearLayout) findViewById(R.id.tkstatu_layout);
			statusText = (TextView) findViewById(R.id.tk_statu_tv);
			// Every section starts hidden; showRefund reveals the ones the current status needs,
			// and showError swaps the whole scroll view with the error area.
			statusLayout.setVisibility(View.GONE);

			// 显示信息
			showInfoLayout = (LinearLayout) findViewById(R.id.showinfo_layout);
			showLayout1 = (LinearLayout) findViewById(R.id.th_show_layout1);
			showLayout2 = (LinearLayout) findViewById(R.id.th_show_layout2);
			showLayout3 = (LinearLayout) findViewById(R.id.th_show_layout3);
			showLayout4 = (LinearLayout) findViewById(R.id.th_show_layout4);

			showText1 = (TextView) findViewById(R.id.th_show_tv1);
			showText2 = (TextView) findViewById(R.id.th_show_tv2);
			showText3 = (TextView) findViewById(R.id.th_show_tv3);
			showText4 = (TextView) findViewById(R.id.th_show_tv4);
			showInfoLayout.setVisibility(View.GONE);
			showLayout1.setVisibility(View.GONE);
			showLayout2.setVisibility(View.GONE);
			showLayout3.setVisibility(View.GONE);
			showLayout4.setVisibility(View.GONE);

			// address info:
			userInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
			addressText = (TextView) findViewById(R.id.th_address_tv);
			phoneText = (TextView) findViewById(R.id.th_phone_tv);
			emailText = (TextView) findViewById(R.id.th_email_tv);
			usernameText = (TextView) findViewById(R.id.th_username_tv);
			userInfoLayout.setVisibility(View.GONE);

			// button

			buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
			leftButton = (Button) findViewById(R.id.th_btn_left);
			rightButton = (Button) findViewById(R.id.th_btn_right);
			buttonLayout.setVisibility(View.GONE);

			// Both buttons route to onClick, which reads their current label to decide what to do.
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);

			// success

			successLayout = (LinearLayout) findViewById(R.id.thsuccess_layout);
			courierText = (TextView) findViewById(R.id.th_kdgs_tv);
			trackingNumberText = (TextView) findViewById(R.id.th_kdno_tv);
			logisticsLayout = (LinearLayout) findViewById(R.id.th_wlinfo_layout);
			successLayout.setVisibility(View.GONE);

			shopInfoLayout = (LinearLayout) findViewById(R.id.shopIinfo_layout);

			shopNameText = (TextView) findViewById(R.id.th_shopinfoname_tv);

			contactImage = (ImageView) findViewById(R.id.confrimmeg_img);
			contactImage.setOnClickListener(this);

			typeText = (TextView) findViewById(R.id.th_type_tv);
			moneyText = (TextView) findViewById(R.id.th_money_tv);
			methodText = (TextView) findViewById(R.id.th_fs_tv);
			reasonText = (TextView) findViewById(R.id.th_yy_tv);
			dateText = (TextView) findViewById(R.id.th_date_tv);
			orderNoText = (TextView) findViewById(R.id.th_no_tv);
			orderStatusText = (TextView) findViewById(R.id.th_orderstatu_tv);
			shopDescText = (TextView) findViewById(R.id.th_shopsm_tv);
			picsLayout = (LinearLayout) findViewById(R.id.pics_linearLayout);
			shopInfoLayout.setVisibility(View.GONE);

		} else {
			showError(getString(R.string.status_failure_try_again), false, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a successful load, onDetailResponse clears this flag, so coming back to the screen
		// does not refetch. Error taps, failed loads and a successful cancel set the flag again.
		if (((LiziApplication) getApplication()).isLoggedIn())
			loadRefundDetail();
	}

	/**
	 * Counts refreshTask runs for this activity instance; it is only ever incremented, so
	 * automatic polling stops for good once it passes 2.
	 */
	int retryCount = 0;

	@Override
	public void loadRefundDetail() {

		super.loadRefundDetail();

		RequestParams rp = new RequestParams();
		rp.put("refundNum", refundNum);
		// Posts refundNum to the refund/detail endpoint with this activity as the callback;
		// request code 2 routes the reply to the detail case of onRequestResult.
		ApiClient.request("refund/detail", rp, true, 2, this);
	}

	private void onDetailResponse(JsonObjectWrapper data) {

		// A null payload on a reply that did not fail is handled like a failure: the flag is set
		// so the next resume retries, and a tappable error is shown.
		if (data != null) {
			((LiziApplication) getApplication()).setLoggedIn(false);
			refundInfo = new OrderInfo2(data);
			showRefund(refundInfo);
		} else {
			((LiziApplication) getApplication()).setLoggedIn(true);
			showError(getString(R.string.getfailed), true, true);
		}
	}

	public void showRefund(OrderInfo2 orderInfo) {
		// Hides the error area and shows the scroll view before it is filled.
		showError("", false, false);

		RefundDetail refund = orderInfo.getRefund();
		Store store = orderInfo.getStore();

		refundStatus = refund.getStatus();
		// Any pending reload is dropped first, so each render leaves at most one refreshTask
		// queued.
		handler.removeCallbacks(refreshTask);
		// Most branches set the visibility of every section they touch, because the same views are
		// reused when the status changes between polls.
		if (refundStatus.equals("REFUNDAPPLYING")) { // 退款申请中
			userInfoLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(R.string.lz_str_tk_wait_shop_doing);
			showInfoLayout.setVisibility(View.VISIBLE);
			showLayout1.setVisibility(View.VISIBLE);
			showLayout2.setVisibility(View.VISIBLE);
			showLayout3.setVisibility(View.VISIBLE);
			showLayout4.setVisibility(View.VISIBLE);
			showText1.setText(getResources().getString(
					R.string.lz_str_th_show1));
			showText2.setText(getResources().getString(
					R.string.lz_str_th_show2));
			showText3.setText(getResources().getString(
					R.string.lz_str_th_show3));
			buttonLayout.setVisibility(View.VISIBLE);
			// Only the right button is visible in this state, so only its label matters to
			// onClick.
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setText(getResources().getString(
					R.string.lz_str_th_btn1));
			rightButton.setText(getResources().getString(
					R.string.lz_str_th_btn2));

			{
				// Polling trace: at retryCount 0 the first render queues a reload. The runs raise
				// the count to 1, 2 and 3. The render after the third run sees 3 and queues
				// nothing, so a status that stays in a polled state gets three automatic reloads.
				if (retryCount <= 2)
					handler.postDelayed(refreshTask, 1 * 1000);
			}

		} else if (refundStatus.equals("REFUNDCANCELED")) { // 取消退款

			userInfoLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			showInfoLayout.setVisibility(View.VISIBLE);
			showLayout1.setVisibility(View.VISIBLE);
			showLayout2.setVisibility(View.GONE);
			showLayout3.setVisibility(View.GONE);
			showLayout4.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(R.string.lz_str_tk_cancel_msg);
			// The cancel date is appended to a fixed label by string concatenation, so a null date
			// prints as "null".
			showText1.setText("取消时间：" + refund.getCancelDate());
			buttonLayout.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			// This label must equal the literal that onClick checks, or the reapply action does
			// not fire.
			rightButton.setText(R.string.lz_str_tk_reapply);

		} else if (refundStatus.equals("REJECTED")) { // 商家拒绝申请

			userInfoLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			showInfoLayout.setVisibility(View.VISIBLE);
			showLayout1.setVisibility(View.VISIBLE);
			showLayout2.setVisibility(View.VISIBLE);
			showLayout3.setVisibility(View.GONE);
			showLayout4.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(R.string.lz_str_tk_shop_refuse);
			showText1.setText("拒绝时间：" + refund.getConfirmDate());

			showText2.setText("拒绝理由：" + refund.getRejectDescription());
			buttonLayout.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setText(getResources().getString(
					R.string.lz_str_th_btn1));
			// In this state the right button shows the cancel label, which onClick matches to open
			// the confirmation dialog.
			rightButton.setText(R.string.lz_str_tk_cancel);
			{
				if (retryCount <= 2)
					handler.postDelayed(refreshTask, 1 * 1000);
			}
		} else if (refundStatus.equals("ARBITRATE")) { // 申请了客服介入

		} else if (refundStatus.equals("UNRETURNED")) { // 同意申请，等待提交退货物流
			userInfoLayout.setVisibility(View.VISIBLE);
			// The area prefix and the street are joined with no separator. The post code goes into
			// the view named emailText.
			addressText.setText(refund.getAreaPrefix() + refund.getStreet());
			phoneText.setText(refund.getTelphone());
			emailText.setText(refund.getPostCode());
			usernameText.setText(refund.getReceiver());
			successLayout.setVisibility(View.GONE);
			showInfoLayout.setVisibility(View.VISIBLE);
			showLayout1.setVisibility(View.GONE);
			showLayout2.setVisibility(View.GONE);
			showLayout3.setVisibility(View.GONE);
			showLayout4.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(R.string.lz_str_tk_th);
			buttonLayout.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			// onClick maps this label to the logistics entry screen.
			rightButton.setText(R.string.lz_str_tk_th_logistics);

			{
				if (retryCount <= 2)
					handler.postDelayed(refreshTask, 1 * 1000);
			}

		} else if (refundStatus.equals("NOTTAKEOVER")) { // 填写物流，等待商家确认
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(R.string.lz_str_tk_th_shop_confirm);
			showInfoLayout.setVisibility(View.VISIBLE);
			showLayout1.setVisibility(View.VISIBLE);
			showLayout2.setVisibility(View.GONE);
			showLayout3.setVisibility(View.GONE);
			showLayout4.setVisibility(View.VISIBLE);
			showText1.setText(R.string.lz_str_tk_th_finish_msg);
			buttonLayout.setVisibility(View.GONE);

			userInfoLayout.setVisibility(View.VISIBLE);
			addressText.setText(refund.getAreaPrefix() + refund.getStreet());
			phoneText.setText(refund.getTelphone());
			emailText.setText(refund.getPostCode());
			usernameText.setText(refund.getReceiver());
			successLayout.setVisibility(View.VISIBLE);

			// The courier name and tracking code come from the order's logistics object, not from
			// the refund.
			Logistics logistics = orderInfo.getLogistics();
			courierText.setText(logistics.getName());
			trackingNumberText.setText(logistics.getCode());

			List<LogisticTrack> logisticsList = orderInfo.getLogisticsList();
			// 刷新时先清除已有的物流记录
			logisticsLayout.removeAllViews();
			// An empty track list hides the section instead of leaving an empty box.
			if (logisticsList.size() > 0) {
				logisticsLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < logisticsList.size(); i++) {
					LayoutInflater inflater = LayoutInflater.from(context);
					// Each track row is inflated fresh with no parent and shows the date and the
					// description separated by three tabs.
					View v = inflater.inflate(
							R.layout.item_tuikuan_logistic, null);
					TextView textView = (TextView) v.findViewById(R.id.wl_tv);
					textView.setText(logisticsList.get(i).getTrackDate()
							+ "\t\t\t"
							+ logisticsList.get(i).getTrackInfo());
					logisticsLayout.addView(v);

				}
			} else {
				logisticsLayout.setVisibility(View.GONE);
			}
			{
				if (retryCount <= 2)
					handler.postDelayed(refreshTask, 1 * 1000);
			}

		} else if (refundStatus.equals("REFUNDING")) { // 退款中
			statusLayout.setVisibility(View.VISIBLE);
			// Refund type "1" is the refund-only case, the same test that labels the type below.
			// That case shows the merchant's approval date; any other type shows the date the
			// returned goods were received.
			if (refund.getRefundType().equals("1")) {
				statusText.setText(R.string.lz_str_tk_agree_tk_msg);
				showText1.setText("商家同意时间：" + refund.getConfirmDate());
			} else {
				statusText.setText(R.string.lz_str_tk_agree_th_msg);
				showText1.setText("确认收货时间：" + refund.getReceiveDate());
			}
			userInfoLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			showInfoLayout.setVisibility(View.VISIBLE);
			showLayout1.setVisibility(View.VISIBLE);
			showLayout2.setVisibility(View.VISIBLE);
			showLayout3.setVisibility(View.GONE);
			showLayout4.setVisibility(View.GONE);
			// REFUNDING and REFUNDED render once and queue no reload.
			showText2.setText("退款将在3个工作日之内完成");
			buttonLayout.setVisibility(View.GONE);
		} else if (refundStatus.equals("REFUNDED")) { // 退款成功
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText("退款完成");
			userInfoLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			showInfoLayout.setVisibility(View.VISIBLE);
			showLayout1.setVisibility(View.VISIBLE);
			showLayout2.setVisibility(View.VISIBLE);
			showLayout3.setVisibility(View.GONE);
			showLayout4.setVisibility(View.GONE);
			showText1.setText("退款完成时间" + refund.getFinishDate());
			showText2.setText("温馨提示：由于银行网店结算需要时间，视银行不同退款完成后现金到账时间大致需要2-10个工作日");
			buttonLayout.setVisibility(View.GONE);
		}

		// From here on, shop and refund fields are filled for every status, including ARBITRATE
		// and any status not matched above.
		shopInfoLayout.setVisibility(View.VISIBLE);
		shopNameText.setText(store.getStoreName());

		if (refund.getRefundType().equals("1")) {
			typeText.setText("仅退款");
		} else {
			typeText.setText("退货退款");
		}
		// The applied amount is parsed as a double before formatting. A null or non-numeric string
		// throws here, and the rest of the render does not run.
		moneyText.setText(PriceFormatter.format(Double.parseDouble(refund
				.getApplyMoney())));
		dateText.setText(refund.getApplyDate());
		orderNoText.setText(refund.getRefundNum());
		shopDescText.setText(refund.getRefundDescription());

		// A code outside R1 to R9 leaves the reason view with whatever text it had before.
		String refundCause = refund.getRefundCause();
		// R1-30天无理由，R2-拍错了/订单信息错误，R3-认为是假货，R4-收到商品与描述不符，R5-收到商品少件、破损或污渍，R6-效果不好/不喜欢，R7-使用后过敏，R8-未按约定时间发货，R9-其他
		if (refundCause.equals("R1")) {
			reasonText.setText("30天无理由退换货");
		} else if (refundCause.equals("R2")) {
			reasonText.setText("拍错了/订单信息错误");
		} else if (refundCause.equals("R3")) {
			reasonText.setText("认为是假货");
		} else if (refundCause.equals("R4")) {
			reasonText.setText("收到商品与描述不符");
		} else if (refundCause.equals("R5")) {
			reasonText.setText("收到商品少件、破损或污渍");
		} else if (refundCause.equals("R6")) {
			reasonText.setText("效果不好/不喜欢");
		} else if (refundCause.equals("R7")) {
			reasonText.setText("使用后过敏");
		} else if (refundCause.equals("R8")) {
			reasonText.setText("未按约定时间发货");
		} else if (refundCause.equals("R9")) {
			reasonText.setText("其他");
		}
		// Any refund method other than "balance" is shown as a return to the original payment
		// method.
		if (refund.getRefundMethod().equals("balance")) {
			methodText.setText("退至我的示例余额");
		} else {
			methodText.setText("退至原支付方式");
		}

		// The statuses from PAYED through UNRECEIVED share one label. A status not listed leaves
		// the view unchanged.
		String orderStatus = orderInfo.getOrderStatus();
		if (orderStatus.equals("UNPAYED")) {
			orderStatusText.setText("等待付款");
		} else if (orderStatus.equals("CANCELED")) {
			orderStatusText.setText("已取消");
		} else if (orderStatus.equals("PAYED")) {
			orderStatusText.setText("待发货");
		} else if (orderStatus.equals("CHECK")) {
			orderStatusText.setText("待发货");
		} else if (orderStatus.equals("PRT")) {
			orderStatusText.setText("待发货");
		} else if (orderStatus.equals("PICKING")) {
			orderStatusText.setText("待发货");
		} else if (orderStatus.equals("PACKLEFT")) {
			orderStatusText.setText("待发货");
		} else if (orderStatus.equals("UNRECEIVED")) {
			orderStatusText.setText("待发货");
		} else if (orderStatus.equals("RECEIVED")) {
			orderStatusText.setText("已收货,待评价");
		} else if (orderStatus.equals("FINISHED")) {
			orderStatusText.setText("交易完成");
		} else if (orderStatus.equals("REFUND")) {
			orderStatusText.setText("退款退货");
		} else if (orderStatus.equals("CLOSED")) {
			orderStatusText.setText("交易关闭");
		} else if (orderStatus.equals("RUNNING_OLD_LIZI")) {
			orderStatusText.setText("旧平台订单进行中");
		}

		// 退款图片
		List<String> imgList = refund.getPicUrlList();
		// Cleared first so that reloads do not append duplicate thumbnails.
		picsLayout.removeAllViews();
		// Sized to the URL count and filled in step with the views. Every listener gets the same
		// array reference, so by the time a thumbnail can be tapped the array holds every URL.
		final String urlArray[] = new String[imgList.size()];

		// One 60 dp square params object is shared by all thumbnails, with a 16 dp gap to the
		// right of each.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				NetworkUtils.dpToPx(this, 60.0F),
				NetworkUtils.dpToPx(this, 60.0F));

		lp.rightMargin = NetworkUtils.dpToPx(context, 16.0F);

		for (int i = 0; i < imgList.size(); i++) {
			RoundedImageView imageView = createImageView();
			// The tag is the thumbnail's index into urlArray.
			imageView.setTag(i); // set the position as tag
			ImageLoader.display(imgList.get(i), imageView,
					R.drawable.imagedefault_small);
			urlArray[i] = imgList.get(i);
			picsLayout.addView(imageView, lp);
			// 为图片添加点击事件
			imageView.setOnClickListener(new RefundPicClickListener(this, urlArray));
		}

	}

	private RoundedImageView createImageView() {
		// Builds a rounded-corner, non-oval thumbnail with a gray border that shows the small
		// placeholder drawable at first.
		RoundedImageView imageView = new RoundedImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setCornerRadius(R.dimen.corner_radius);
		imageView.setBorderWidth(R.dimen.border_width);
		imageView.setMutateBackground(false);
		imageView.setBorderColor(getResources().getColor(R.color.gray));
		imageView.setOval(false);
		imageView.setImageDrawable(getResources().getDrawable(
				R.drawable.imagedefault_small));
		return imageView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// Reached only when showError attached the listener. It sets the flag and reloads behind
		// the loading indicator.
		case R.id.error_layout:
			((LiziApplication) getApplication()).setLoggedIn(true);
			showLoading();
			loadRefundDetail();
			break;
		case R.id.confrimmeg_img: // 联系商家
			((LiziApplication) getApplication()).setLoggedIn(false);
			// With no customer service entry a toast is shown. Otherwise an analytics event is
			// logged and a chat opens, targeting the store's number and name.
			if (null == refundInfo.getCustomerService()) {
				showToast(R.string.lz_str_no_contact_kefu);
			} else {
				String targetId = null;
				String targetNick = null;

				if (refundInfo != null && refundInfo.getStore() != null) {
					targetId = refundInfo.getStore().getStoreNum();
					targetNick = refundInfo.getStore().getStoreName();
				}
				MobclickAgent.onEvent(context, "退款详情_联系客服");
				NetworkUtils.startChat(targetId, targetNick,
						NetworkUtils.getChatKey());
			}

			break;
		case R.id.th_btn_left:
			// The left button acts only while its label reads the modify-request text. It then
			// opens the apply screen in update/revise mode for this refund.
			if (leftButton.getText().toString().trim().equals("修改退款申请")) {
				Intent intent1 = new Intent(this, TuikuanApplyActivity.class);
				intent1.putExtra("refundNum", refundNum);
				intent1.putExtra("isUpdateOrNow", "update");
				intent1.putExtra("mModeStr", "revise");
				startActivity(intent1);
			}
			break;
		case R.id.th_btn_right:
			// The action depends on the trimmed label matching one of three fixed texts. Labels
			// set from string resources must equal these texts, or the tap does nothing.
			String rightStr = rightButton.getText().toString().trim();
			if (rightStr.equals("取消退款申请")) {
				// The dialog is shown before its text and listeners are set. Both listeners
				// receive this activity and the dialog.
				ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.show();
				confirmDialog.setMessageText("是否确认申请退货退款？")
						.setLeftButtonText("确定").setRightButtonText("再想想")
						.setLeftClickListener(new CancelDialogLeftListener(this, confirmDialog))
						.setRightClickListener(new CancelDialogRightListener(this, confirmDialog));
			} else if (rightStr.equals("重新申请退款")) {
				// Reapplying opens the apply screen in new/again mode for the same refundNum.
				Intent intent1 = new Intent(this, TuikuanApplyActivity.class);
				intent1.putExtra("refundNum", refundNum);
				intent1.putExtra("isUpdateOrNow", "new");
				intent1.putExtra("mModeStr", "again");
				startActivity(intent1);
			} else if (rightStr.equals("填写退货物流")) { // 填写物流信息
				Intent intent1 = new Intent(this, LiziWlInfoActivity.class);
				intent1.putExtra("refundNum", refundNum);
				startActivity(intent1);
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 定时器
	 */
	Runnable refreshTask = new Runnable() {

		// Counts the run before reloading; the render that follows decides whether to queue the
		// next run.
		public void run() {
			retryCount++;
			loadRefundDetail();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		refundInfo = null;
		// Removing pending runs stops a queued reload from firing after the activity is gone.
		handler.removeCallbacks(refreshTask);
	}

	/**
	 * 显示异常信息
	 */
	private void showError(String message, boolean isClickable, boolean isShow) {

		// When isShow is false, the error is hidden and the scroll view shown; message and
		// isClickable are then ignored.
		if (isShow) {
			errorText.setText(message);
			if (isClickable) {
				// A clickable error sends taps to the error_layout case of onClick, which reloads.
				errorLayout.setOnClickListener(this);
			} else {
				errorLayout.setOnClickListener(null);
			}
			returnScroll.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		} else {

			errorLayout.setVisibility(View.GONE);
			returnScroll.setVisibility(View.VISIBLE);

		}
	}

	/*
	 * 网络请求返回
	 */

	@Override
	public void onRequestResult(ApiResponse rs, int reqCode) {

		// Results that arrive after the activity has started finishing are dropped.
		if (this == null || this.isFinishing()) {
			return;
		}
		super.onRequestResult(rs, reqCode);

		switch (reqCode) {

		case 2: // 退款详情
			// A failure sets the flag so the next resume retries, and shows a tappable error.
			if (rs.isFailed()) { // 请求失败
				LiziApplication.getInstance().setLoggedIn(true);
				showError(getString(R.string.getfailed), true, true);
			} else { // 请求成功
				onDetailResponse(rs.getData());
			}
			break;

		// Request code 3: on failure the server message is shown. On success the flag is set, a
		// toast confirms the cancellation, and the detail is reloaded so the new status renders.
		case 3:
			if (rs.isFailed()) {
				String err = rs.getMessage();
				showMessage(err);
			} else {
				LiziApplication.getInstance().setLoggedIn(true);
				showToast(R.string.lz_str_cancel_tk_success);
				showLoading();
				loadRefundDetail();
			}
			break;
		}
	}

}
