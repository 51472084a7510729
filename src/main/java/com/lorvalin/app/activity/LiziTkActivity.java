/*
 * Runs a refund form that opens in one of two modes, chosen from the launching Intent. With a
 * refund number it loads an existing refund to apply for again or revise (request flag 4); with an
 * order or goods-line id it loads that payment's price and channel (flag 5). Type, reason and
 * target are picked in LiziSelectDataActivity, with options and the current choice passed through
 * the application data cache and read back in onActivityResult. Submitting checks the amount
 * against payPrice, then asks for confirmation, and ConfirmListener sends either a new application
 * (flag 6) or a revision (flag 7). onRequestResult routes each response by its flag.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.model.AreaItem;
import com.lorvalin.app.bean.RefundInfo;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LiziTkActivity extends LiziUpPhoneActivity {

	/**
	 * Loading panel and content panel are shown one at a time by showMessage; initViews hides both
	 * until the first response arrives.
	 */
	private LinearLayout loadingLayout = null;
	private TextView messageView = null;
	private RelativeLayout contentLayout = null;

	private TextView channelView;
	private TextView refundTypeView = null;
	private TextView reasonView = null;
	private EditText amountInput = null;
	EditText remarkInput = null;
	private TextView refundTargetView = null;
	private Button submitButton = null;
	
	/**
	 * Refund type id: "1" for refund only, "2" for return and refund, as set by initRefundTypes,
	 * showRefundDetail or the selector.
	 */
	String refundType = "";
	String reasonCode = "";
	
	private RelativeLayout cardRowOne = null;	
	private RelativeLayout cardRowTwo = null;
	private EditText extraInputOne = null;
	private EditText extraInputTwo = null;
	
	/**
	 * Order id or goods-line id from the "str_id" extra; targetIdType decides which request key it
	 * is sent under.
	 */
	String targetId = "";
	String targetIdType = "";
	private String isSelectFlag = "false";
	String modeText = "";
	String refundNum = "";
	String updateMode = "";
	/**
	 * Upper bound for the amount the user may enter, parsed from the server's payPrice; applyMoney
	 * holds the last amount that passed validation in onClick.
	 */
	private double payPrice = 0;
	double applyMoney = 0;
	private String pendingTextOne = "";
	private String pendingTextTwo = "";

	/**
	 * Static, so every instance shares these lists; initViews replaces each one with a new list
	 * whenever an activity is created.
	 */
	private static ArrayList refundTypeOptions = null;
	private static ArrayList reasonOptions = null;
	private static ArrayList refundTargetOptions = null;
	/**
	 * Data cache keys, used for both the selector's current item and its option list.
	 */
	private String curNameKey = "curName";
	private String dataArrayKey = "data_array";
	/**
	 * Refund target id: "back" for the original payment method, "balance" for the in-app balance.
	 */
	String refundTarget = "back";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tk);
		initViews();
		// The refund-number extra takes priority; only without it is the "str_id" path tried, and
		// that path also needs "id_type" and "isselect", or the error panel is shown.
		Intent Intent = getIntent();
		if (Intent.hasExtra("refundNum")) {
			refundNum = Intent.getStringExtra("refundNum");
			if (TextUtils.isEmpty(refundNum)) {
				showMessage(getString(R.string.toast_network_error_message), false, true);
			} else {
				// updateMode "update" later selects the revise endpoints; any other non-empty
				// value selects re-apply.
				if (Intent.hasExtra("isUpdateOrNow")) {
					updateMode = Intent.getStringExtra("isUpdateOrNow");
					if (TextUtils.isEmpty(updateMode)) {
						showError();
					} else {
						if (Intent.hasExtra("mModeStr")) {
							modeText = Intent.getStringExtra("mModeStr");
						}
						requestRefundInfo(refundNum);
					}
				}
			}
		} else if (Intent.hasExtra("str_id")) {
			targetId = Intent.getStringExtra("str_id");
			if (Intent.hasExtra("id_type")) {
				targetIdType = Intent.getStringExtra("id_type");
				if (Intent.hasExtra("isselect")) {
					isSelectFlag = Intent.getStringExtra("isselect");
					initRefundTypes();
					requestRefundApply();
				} else {
					showError();
				}
			} else {
				showError();
			}
		} else {
			showError();
		}

	}

	/**
	 * isSelectFlag must be set before this runs: initViews calls it with the default "false",
	 * which only sets the default text, and onCreate calls it again after reading "isselect".
	 * Options are added only for "true", so only then can the type be changed.
	 */
	public void initRefundTypes() {
		if (isSelectFlag.equals("true")) {
			refundTypeOptions.add(new AreaItem("1", "仅退款"));
			refundTypeOptions.add(new AreaItem("2", "退货退款"));
			refundTypeView.setClickable(true);
		} else {
			refundTypeView.setClickable(false);
		}
		refundTypeView.setText("仅退款");
		refundType = "1";
	}
	
	public void showError()
	{
		showMessage(getString(R.string.toast_network_error_message), false, true);
	}
	
	/**
	 * 获取再次申请或修改的退款信息
	 */
	public void requestRefundInfo(String str_no) {
		showProgress();
		RequestParams params = new RequestParams();
		params.put("refundNum", str_no);
		// Flag 4 routes the response to showRefundDetail through onRequestResult.
		ApiClient.request((updateMode.equals("update") ? "refund/revise" : "refund/reApply"), params, true, 4, this);
	}

	/**
	 * 显示再次申请信息
	 */
	private void showRefundDetail(ApiJsonObject jData) {
		ApiJsonObject jobject = jData.optObject("refund");
		RefundInfo refundInfo = new RefundInfo(jobject);
		// A locked type leaves the option list as it is and the view unclickable, so the loaded
		// type cannot be changed.
		boolean b = refundInfo.isTypeLocked();
		String pay_mode = jData.optString("payChannel", "");
		channelView.setText(pay_mode);
		if (b) {
			refundTypeView.setClickable(false);
		} else {
			refundTypeOptions.add(new AreaItem("1", "仅退款"));
			refundTypeOptions.add(new AreaItem("2", "退货退款"));
			refundTypeView.setClickable(true);
		}
		refundType = refundInfo.getRefundType();
		//refundType 1仅退款，2退货退款
		if(refundType.equals("1"))
		{
			refundTypeView.setText("仅退款");
		}else
		{
			refundTypeView.setText("退货退款");
		}
		reasonCode = refundInfo.getReasonCode();
		// 退换原因  R1 30天无理由退换货   R2 拍错了/订单信息错误，R3  认为是假货,R4 收到商品与描述不符 R5收到商品少件、破损或污渍 R6效果不好/不喜欢 R7使用后过敏 R8 未按约定时间发货 R9 其他
		if(reasonCode.equals("R1"))   
		{
			reasonView.setText("30天无理由退换货");
		}else if(reasonCode.equals("R2"))   
		{
			reasonView.setText("拍错了/订单信息错误");
		}else if(reasonCode.equals("R3"))   
		{
			reasonView.setText("认为是假货");
		}else if(reasonCode.equals("R4"))   
		{
			reasonView.setText("收到商品与描述不符");
		}else if(reasonCode.equals("R5"))   
		{
			reasonView.setText("收到商品少件、破损或污渍");
		}else if(reasonCode.equals("R6"))   
		{
			reasonView.setText("效果不好/不喜欢");
		}else if(reasonCode.equals("R7"))   
		{
			reasonView.setText("使用后过敏");
		}else if(reasonCode.equals("R8"))   
		{
			reasonView.setText("未按约定时间发货");
		}else if(reasonCode.equals("R9"))   
		{
			reasonView.setText("其他");
		}
		// Both the payment price and any earlier applied amount are loaded, so validation in
		// onClick uses this refund's price.
		payPrice = Double.parseDouble(jData.optString("payPrice", "0.0"));
        applyMoney = jData.optDouble("applyMoney",0);
        
		amountInput.setHint(getString(R.string.pay_summary_price, refundInfo.getPayPrice()));
		remarkInput.setText(refundInfo.getRemark());
		// Choosing balance hides both card rows; "back" leaves them as they are.
		if(refundInfo.getRefundTarget().equals("balance"))
		{
			refundTarget = "balance";
			refundTargetView.setText("退至我的星禾余额");
			cardRowOne.setVisibility(View.GONE);
			cardRowTwo.setVisibility(View.GONE);
			
		}else
		{
			refundTarget = "back";
			refundTargetView.setText("退至原支付方式");
		}

		// 更新图片
		for (int i = 0; i < refundInfo.getImagePaths().size(); i++) {
			String image_path = refundInfo.getImagePaths().get(i);
			if (TextUtils.isEmpty(image_path)) {
				itemLayouts[i].setVisibility(View.GONE);
				imageViews[i].setImageResource(R.drawable.icon_upload);
			} else {
				imageUrls.add(image_path);
				imageTitles.add("");
				itemLayouts[i].setVisibility(View.VISIBLE);
				ImageLoader.display(image_path, imageViews[i], R.drawable.icon_upload);
			}
		}

	}

	/**
	 * 显示提示信息或内容
	 */
	private void showMessage(String message, boolean isShowMessage, boolean showLoading) {
		// showLoading picks the panel: for example ("", false, false) hides the message panel and
		// shows the form. isShowMessage makes the message panel clickable with this activity as
		// listener.
		if (showLoading) {
			messageView.setText(message);
			if (isShowMessage) {
				loadingLayout.setOnClickListener(this);
			} else {
				loadingLayout.setOnClickListener(null);
			}
			contentLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	void initViews() {
		super.initViews();
		initTitleBar();
		titleView.setText(R.string.title_activity_refund_application);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		messageView = (TextView) findViewById(R.id.message_tv);
		contentLayout = (RelativeLayout) findViewById(R.id.pay_content);

		// Both panels stay hidden until a response arrives, so a half-filled form is never shown.
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		
		channelView = (TextView) findViewById(R.id.tv_pay_way);
		refundTypeView = (TextView) findViewById(R.id.tv_return_list);
		reasonView = (TextView) findViewById(R.id.tv_return_reason);
		amountInput = (EditText) findViewById(R.id.et_return_price);
		remarkInput = (EditText) findViewById(R.id.et_return_remark);
		refundTargetView = (TextView) findViewById(R.id.tv_return_target);
		submitButton = (Button) findViewById(R.id.pay_button);
		
		cardRowOne = (RelativeLayout) findViewById(R.id.rl_card_one);
		cardRowTwo = (RelativeLayout) findViewById(R.id.rl_card_two);
		extraInputOne = (EditText) findViewById(R.id.et_more_one);
		extraInputTwo = (EditText) findViewById(R.id.et_more_two);
		// Listeners are bound before the lists exist, but clicks only read them after initViews
		// has finished.
		bindClickListeners();
		refundTypeOptions = new ArrayList();
		initRefundTypes();
		reasonOptions = new ArrayList();
		reasonOptions.add(new AreaItem("R1", "30天无理由退换货"));
		reasonOptions.add(new AreaItem("R2", "拍错了/订单信息错误"));
		reasonOptions.add(new AreaItem("R3", "认为是假货"));
		reasonOptions.add(new AreaItem("R4", "收到商品与描述不符"));
		reasonOptions.add(new AreaItem("R5", "收到商品少件、破损或污渍"));
		reasonOptions.add(new AreaItem("R6", "效果不好/不喜欢"));
		reasonOptions.add(new AreaItem("R7", "使用后过敏"));
		reasonOptions.add(new AreaItem("R8", "未按约定时间发货"));
		reasonOptions.add(new AreaItem("R9", "其他"));
		
		// Defaults match the first option in each list, so a form sent without any picks uses R1
		// and "back".
		reasonView.setText("30天无理由退换货");
		reasonCode = "R1";
		refundTargetOptions = new ArrayList();
		refundTargetOptions.add(new AreaItem("back", "退至原支付方式"));
		refundTargetOptions.add(new AreaItem("balance", "退至我的星禾余额"));
		refundTargetView.setText("退至原支付方式");
	}
	
	public void requestRefundApply() {
		
		showProgress();

		RequestParams params = new RequestParams();
		// Any id type other than "orderId" is sent as a goods-line id.
		if(targetIdType.equals("orderId")){
			params.put("orderId", targetId);
		}else{
			params.put("orderDetailId", targetId);
		}
		
		ApiClient.request("refund/apply", params, true, 5, this);
	}
	
	private void showPayInfo(ApiJsonObject jData) {
		showMessage("", false, false);
		//计算最大数额
		String orderPrice = jData.optString("payPrice", "0.0");
		String pay_mode = jData.optString("payChannel", "");
		channelView.setText(pay_mode);
		
		// The price string is both parsed for validation and shown unchanged in the amount hint.
		payPrice = Double.parseDouble(orderPrice);
		amountInput.setHint(getString(R.string.pay_summary_price, orderPrice));
	}
	
	public void bindClickListeners() {
		submitButton.setOnClickListener(this);
		refundTypeView.setOnClickListener(this);
		reasonView.setOnClickListener(this);
		refundTargetView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pay_button:
			String str = amountInput.getText().toString().trim();
			if(TextUtils.isEmpty(str)){
				showToast(R.string.toast_refund_info_input);
				return;
			}
			// comRt 2 means the text did not parse, 1 means over the limit, 0 means valid. With
			// payPrice 50: "60" gives 1, "abc" keeps 2, while "50" and "30" give 0, so an amount
			// equal to the price is allowed.
			int comRt = 2;
			try{
				applyMoney = Double.parseDouble(str);
				boolean result = (payPrice<applyMoney);
				comRt = (result ? 1 : 0);
			}catch(Exception e){}
			if(comRt==1){
				showToast(R.string.refund_over_app_str);
				return;
			}else if(comRt==2){
				showToast(R.string.refund_val_err_str);
				return;
			}
			
			final ConfirmDialog dialog2 = new ConfirmDialog(this);
			dialog2.show();
			dialog2.setMessageText(
					getString(R.string.pay_tk_agree_title))
					.setCancelText(getString(R.string.pay_cancel))
					.setConfirmText(getString(R.string.pay_confirm))
					.setConfirmListener(new ConfirmListener(this, dialog2))
					.setCancelListener(new CancelListener(this, dialog2));
			break;
		case R.id.tv_return_list:
			if(refundTypeOptions.size()>0)
			{
				// The current id is cached with an empty name so the selector can mark it; the
				// option list goes under the second key.
				LiziApplication.getInstance().getDataCache().put(this.curNameKey, new AreaItem(this.refundType, ""));
				LiziApplication.getInstance().getDataCache().put(this.dataArrayKey, refundTypeOptions);
				Intent intent = new Intent(this, LiziSelectDataActivity.class);
				// Request codes 300, 400 and 500 tell onActivityResult which field the pick
				// belongs to.
				startActivityForResult(intent, 300);
			}
			break;
		case R.id.tv_return_reason:
			if(reasonOptions.size()>0)
			{
			    LiziApplication.getInstance().getDataCache().put(this.curNameKey, new AreaItem(this.reasonCode, ""));
			    LiziApplication.getInstance().getDataCache().put(this.dataArrayKey, reasonOptions);
				Intent intent = new Intent(this, LiziSelectDataActivity.class);
				startActivityForResult(intent, 400);
			}
			break;
		case R.id.tv_return_target:
			if(refundTargetOptions.size()>0)
			{
			    LiziApplication.getInstance().getDataCache().put(this.curNameKey, new AreaItem(this.refundTarget, ""));
			    LiziApplication.getInstance().getDataCache().put(this.dataArrayKey, refundTargetOptions);
				Intent intent = new Intent(this, LiziSelectDataActivity.class);
				startActivityForResult(intent, 500);
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK)
		{
			// On RESULT_OK the entry under curNameKey is read as the picked item, and its id and
			// name update the field for the request code.
			AreaItem defaultItem = (AreaItem) LiziApplication.getInstance().getDataCache().get(this.curNameKey);
			switch (requestCode) {
			// 退货类型
			case 300:
				refundType = defaultItem.getId();
				refundTypeView.setText(defaultItem.getName());
				break;
			// 退货说明
			case 400:
				reasonCode = defaultItem.getId();
				reasonView.setText(defaultItem.getName());
				break;
			case 500:
				refundTargetView.setText(defaultItem.getName());
				refundTarget = defaultItem.getId();
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both shared cache entries when the activity is destroyed; any exception from the
		// cache is ignored.
		try {
		   LiziApplication.getInstance().getDataCache().remove(this.curNameKey);
		   LiziApplication.getInstance().getDataCache().remove(this.dataArrayKey);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onRequestResult(ApiResponse response, int flag) {
		// Responses that arrive after the activity begins finishing are dropped so no views are
		// changed on a closing screen.
		if (this == null || isFinishing()) {
			return;
		}
		super.onRequestResult(response, flag);
		switch (flag) {

		case 4: {
			if (response.isError()) {
				showToast(response.getMessage());
				// A load failure replaces the form with the message panel and makes that panel
				// clickable.
				showMessage(response.getMessage(), true, true);
			} else {
				showMessage("", false, false);
				showRefundDetail(response.getData());
			}
		}
			break;

		// 获取退款信息
		case 5: {
			if (response.isError()) {
				showToast(response.getMessage());
				showMessage(response.getMessage(), true, true);
			} else {
				showMessage("", false, false);
				showPayInfo(response.getData());
			}
		}
			break;
		case 6: {
			if (response.isError()) {
				showToast(response.getMessage());
			} else {
			    MobclickAgent.onEvent(this, "订单_退款退货申请");
				((LiziApplication) getApplication()).setNeedRefresh(true);
				showToast(R.string.toast_refund_application_success);
				Intent intent = new Intent(LiziTkActivity.this, LiziTkInfoActivity.class);
				intent.putExtra("refundNum", response.getData().optString("refundNum", ""));
				startActivity(intent);
				finish();
			}
		}
			break;

		case 7: {
			if (response.isError()) {
				showToast(response.getMessage());
			} else {
				// A revision only marks the app for refresh and closes; unlike flag 6, no detail
				// screen is opened.
				showToast(R.string.lz_str_edit_success);
				((LiziApplication) getApplication()).setNeedRefresh(true);
				finish();
			}
		}
			break;
		}
	}

	/**
	 * The dialog's confirm: sends the form, for the order or goods line or the refund applied for
	 * again (request 6), or the revised refund (request 7).
	 */
	static class ConfirmListener implements View.OnClickListener {
		private final LiziTkActivity activity;
		private final ConfirmDialog dialog;

		ConfirmListener(LiziTkActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog closes before the request, so the progress indicator is the only feedback
			// while it runs.
			dialog.dismiss();
			RequestParams params = new RequestParams();
			// An empty refundNum means the order/goods-line mode; otherwise the existing refund
			// number identifies the record.
			if (TextUtils.isEmpty(activity.refundNum)) {
				params.put(activity.targetIdType.equals("orderId") ? "orderId" : "orderDetailId", activity.targetId);
			} else {
				params.put("refundNum", activity.refundNum);
			}
			params.put("refundType", activity.refundType);
			params.put("refundCause", activity.reasonCode);
			// applyMoney is the value that passed the last check in the outer onClick, not a new
			// read of the input field.
			params.put("applyMoney", String.valueOf(activity.applyMoney));
			params.put("refundDescription", activity.remarkInput.getText().toString().trim());
			params.put("refundMethod", activity.refundTarget);
			// Uploaded image URLs are sent as one comma-joined string, e.g. two URLs a and b
			// become "a,b".
			params.put("picUrlList", TextUtils.join(",", activity.imageUrls));
			activity.showProgress();
			boolean revise = activity.updateMode.equals("update");
			// updateMode "update" sends a revision with flag 7; any other mode, including the
			// order path where updateMode is empty, submits with flag 6.
			ApiClient.request(revise ? "refund/update" : "refund/submit", params, true, revise ? 7 : 6, activity);
		}
	}
}
