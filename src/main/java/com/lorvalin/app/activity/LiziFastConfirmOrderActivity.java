/*
 * Builds the confirm-order page for a single purchase: it loads the checkout data, lets the user
 * pick an address and optionally spend account balance, and submits the order. refresh posts
 * reloadTask, and replies with request code 0 go to bindOrder. bindOrder resets the money fields,
 * stores orderData and fills the address, shop and first-item views. The balance checkbox then
 * toggles between paying the full total and paying the total minus balanceToUse. checkout checks
 * orderData and addressId before submitOrder sends request code 1, and the reply's status picks
 * what happens next: the payment choice screen, the trade detail screen when nothing is left to
 * pay, or a toast. addressId is shared by bindOrder, the address picker result and submitOrder.
 */
package com.lorvalin.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.CheckoutAddress;
import com.lorvalin.app.bean.CheckoutResult;
import com.lorvalin.app.bean.ConfirmGoodData;
import com.lorvalin.app.bean.OrderGeneration;
import com.lorvalin.app.bean.OrderItem2;
import com.lorvalin.app.mode.OrderCounts;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.List;

/**
 * 确认订单页
 */
public class LiziFastConfirmOrderActivity extends BaseActivity {
	
	/**
	 * skuId, type and num are read from the launching intent's extras in initViews, so the intent
	 * must carry extras.
	 */
	String skuId = "";
	String orderType = "";
	int quantity = 1;
	
	private ScrollView scrollView = null;
	private TextView errorText = null;
	private RelativeLayout contentLayout = null;
	
	// 店铺信息
	private ImageView shopLogo = null;
	private TextView shopName = null;
	
	// 商品信息
	private TextView itemPrice = null;
	private TextView originalPrice = null;
	private TextView itemQuantityText = null;	
	private ImageView itemImage = null;
	private TextView itemTag = null;
	private TextView itemTitle = null;
	private TextView itemAttrs = null;
	
	// 留言信息
	private EditText remarkInput = null;
	
	// 费用信息
	private TextView itemCountText = null;
	private TextView itemAmount = null;
	
	CheckBox useBalanceBox = null;
	
	// 支付明细
	private TextView balanceText = null; // 余额
	private TextView useBalanceText = null; // 使用余额
	
	/**
	 * amountDue is what the user still has to pay. balanceToUse is the balance deduction on offer,
	 * and it only counts while useBalanceBox is checked.
	 */
	double amountDue = 0;
	double balanceToUse = 0;
	
	/**
	 * The user's available balance from the order data. It caps balanceToUse.
	 */
	private double balanceLimit = 0;
	private TextView payText;
	/**
	 * defaultAddressId is the fallback restored when the address picker returns without a usable
	 * address.
	 */
	private String addressId = "";
	private String defaultAddressId = "";
	private double totalPrice = 0;
	/**
	 * While refreshing is set, refresh does not show the loading indicator again. The flag is
	 * cleared when any load reply arrives.
	 */
	private boolean refreshing = false;
	private boolean needReload = false;
	private CheckoutResult orderData = null;
	
	Runnable reloadTask = new OrderReloadTask(this);
	private TextView consigneeText;
	private TextView addressText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lizi_confirmorder);
		initViews();
		refresh();
	}
	
	public void initViews() {
		
		skuId = getIntent().getExtras().getString("skuId");
		orderType = getIntent().getExtras().getString("type");
		quantity = getIntent().getExtras().getInt("num");
		initializeTitle();
		titleText.setText(R.string.confirm_order);
		
		scrollView = (ScrollView) this.findViewById(R.id.scrollview);
		errorText = (TextView) this.findViewById(R.id.error_text);
		contentLayout = (RelativeLayout) this.findViewById(R.id.content_layout);
		
		addressText = (TextView) this.findViewById(R.id.shipping_address);
		consigneeText = (TextView) this.findViewById(R.id.consignee);
		
		payText = (TextView) findViewById(R.id.pay_amount);
		
		shopLogo = (ImageView) findViewById(R.id.shop_logo);
		shopName = (TextView) findViewById(R.id.shop_name);
		
		itemPrice = (TextView) findViewById(R.id.goods_price);
		originalPrice = (TextView) findViewById(R.id.goods_original_price);
		itemQuantityText = (TextView) findViewById(R.id.goods_count_text);
		
		itemImage = (ImageView) findViewById(R.id.goods_image);
		itemTag = (TextView) findViewById(R.id.goods_tag);
		itemTitle = (TextView) findViewById(R.id.goods_title);
		itemAttrs = (TextView) findViewById(R.id.goods_attrs);
		
		remarkInput = (EditText) findViewById(R.id.fz_msg_edit);
		itemCountText = (TextView)findViewById(R.id.total_quantity);
		itemAmount = (TextView)findViewById(R.id.subtotal);
		useBalanceBox = (CheckBox)findViewById(R.id.use_balance_checkbox);
		 // Each toggle recomputes the amount due. balanceToUse itself is fixed at bind time and
		 // does not change here.
		 useBalanceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				useBalanceText = (TextView) findViewById(R.id.use_balance_text);
					updateAmount();
			}
		});
		useBalanceBox = (CheckBox)findViewById(R.id.use_balance_checkbox);
		useBalanceText = (TextView) findViewById(R.id.use_balance_text);
		balanceText = (TextView) findViewById(R.id.user_balance_text);
		
		bindClickListeners();
	}
	
	
	
	/**
	 * amountDue is totalPrice minus the deduction while the box is checked. For example, a total
	 * of 120 with balanceToUse 50 gives 70 when checked and 120 when unchecked. A formatting
	 * failure is printed and the previous text stays.
	 */
	final void updateAmount() {
		try {
			amountDue = totalPrice - getBalanceToUse();
			payText.setText(PriceFormatter.format(amountDue));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 给相关的View绑定点击事件
	 */
	public void bindClickListeners() {
		findViewById(R.id.shipping_address_section).setOnClickListener(this); // 收货地址管理页
		findViewById(R.id.goto_shop).setOnClickListener(this); // 店铺主页
		findViewById(R.id.goto_product).setOnClickListener(this); // 商品详情页
		findViewById(R.id.btn_confirm_pay).setOnClickListener(this); // 确认支付
		findViewById(R.id.kf_btn_show).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (needReload) {
			refresh();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm_pay:
			checkout();
			break;
		case R.id.shipping_address_section:
			// Sent with request code 100. The chosen address comes back through onActivityResult.
			Intent intent = new Intent(this, ReceivingAddressActivity.class);
			intent.putExtra("addressId", addressId);
			intent.putExtra("isgotofromorder", "true");
			startActivityForResult(intent, 100);
			break;
		case R.id.goto_product:
			if (orderData != null) {
				Intent intent1 = new Intent(this, GoodsDetailActivity.class);
				// Only the first item of the first goods group is linked, matching what bindOrder
				// displays.
				intent1.putExtra("itemId", orderData.getGoodsGroups().get(0).getItems().get(0).getItemId());
				startActivity(intent1);
			}
			break;
		case R.id.goto_shop:
			if (orderData != null) {
				Intent t = new Intent(this, ShopActivity.class);
				t.putExtra("shopIdStr", orderData.getGoodsGroups().get(0).getShop().getShopId());
				startActivity(t);
			}
			break;
		case R.id.error_text:
			refresh();
			break;
		case R.id.kf_btn_show:
			if (orderData != null){
				// The first group's shop service id and name are passed to the customer service
				// call. Both stay empty if that group or its shop is null.
				ConfirmGoodData t = orderData.getGoodsGroups().get(0);
				String shopId = "";
				String bizid = "";
				if (t != null && t.getShop() != null) {
					shopId = t.getShop().getServiceId();
					bizid = t.getShop().getName();
				}
				
				MobclickAgent.onEvent(context, "小能客服点击");
				NetworkUtils.openCustomerService(shopId, bizid, NetworkUtils.getUserId());
			}
			break;
		default:
			break;
			
		}
	}
	private void checkout()	 {
		if (NetworkUtils.checkNetwork(true)){
			// The order type 2 is set on the shared counts before the checks below, so it is set
			// even when a check then fails.
			OrderCounts cnt = LiziApplication.getInstance().getOrderCounts();
			if (cnt != null){
				cnt.setOrderType(2);
			}

			if (orderData == null) {
				showToast(R.string.confirm_order_data_null);
			} else if(TextUtils.isEmpty(addressId)) {
				showToast(R.string.confirm_order_no_address);
			} else {
				showLoading();
				submitOrder();
			}
		  
		}
	}
	
	 public void submitOrder() {
		 RequestParams params = new RequestParams();
		 // Sends the deduction only while the box is checked, otherwise 0.
		 params.put("balance", String.valueOf(getBalanceToUse()));
		 params.put("integral", "0");
		 params.put("randomNum", orderData.getRandomNum());
		 params.put("addressId",String.valueOf(addressId));
		 // The remark JSON is keyed by the first group's shop id. With the remark hi, sb becomes
		 // {"<shopId>":"hi",}, and the trim below turns it into {"<shopId>":"hi"}.
		 StringBuffer sb = new StringBuffer();
		 sb.append("{\"");
		String remark = remarkInput.getText().toString();
		boolean isRemark = false;
			if (!TextUtils.isEmpty(remark)) {
				// 留言内容转义后写入，避免引号等字符破坏JSON
				sb.append(orderData.getGoodsGroups().get(0).getShop().getShopId() + "\":"
						+ JSONObject.quote(remark) + ",");
				isRemark = true;
			}
			sb.append("}");
			String tmp = "";
			
			// The last two characters are the trailing comma and brace, so cutting them and
			// re-adding the brace gives valid JSON. Without a remark, tmp stays empty.
			if(isRemark){
				tmp = sb.toString();
				tmp = tmp.substring(0, tmp.length() - 2)+"}";
			}
		params.put("couponIds", "");
		params.put("redBagId", "");
		params.put("remark", NetworkUtils.encode(tmp));
		ApiClient.request("order/checkout", params,
				1, this);
	}
	
	@Override
	public void refresh() {
		super.refresh();
		if (!NetworkUtils.checkNetwork(true)) {
			refreshing = false;
			showError(true, "对不起，网络连接失败");
		} else {
			if (!refreshing) {
				showLoading();
			}
			// reloadTask is posted to the handler rather than run inline.
			handler.post(reloadTask);
		}
	}
	
	@Override
	public void onRequestResult(ApiResponse results, int requestCode) {
		super.onRequestResult(results, requestCode);
		
		switch (requestCode) {
		case 0:
			// Any load reply ends the refreshing state, whether it succeeded or failed.
			if (refreshing) {
				refreshing = false;
			}
			
			if (results.isError()) {
				showError(true, results.getMessage());
			} else {
				showError(false, "");
				bindOrder(results.getData());
				// A successful bind clears needReload, so onResume does not reload again.
				needReload = false;
			}
			
			break;
		
		case 1:
			String code = results.getStatus();
			// 成功
			if ("SUCCESS".equalsIgnoreCase(code)) {
				ApiJsonObject mObjmodel = results.getData();
				AuthProviderHolder.fromType = 116;
				OrderGeneration model = new OrderGeneration(mObjmodel);
				// The generated order reaches PayPatternActivity through the shared data cache
				// under this key, not through the Intent.
				LiziApplication.getInstance().getDataCache().put("LiziGenerationOrder_str", model);
				Intent i = new Intent(this, PayPatternActivity.class);
				startActivity(i);
				finish();
			}
			// 无需再对订单付款
			else if ("DO_NOT_NEED_PAY".equalsIgnoreCase(code)) {
				
				ApiJsonObject ob = results.getData();
				
				Intent jmpIntent = new Intent(this, TradeDetailActivity.class);
				ApiJsonArray ariyarr = ob.getArray("orderNums");
				String s = "";
				
				// Joins the order numbers with commas and then drops the trailing one. For
				// example, ["A1","B2"] gives "A1,B2", and an empty array leaves s empty.
				for (int i = 0; i < ariyarr.length(); i++) {
					
					s += (String) ariyarr.get(i) + ",";
				}
				
				if (!TextUtils.isEmpty(s)) {
					s = s.substring(0, s.length() - 1);
				}
				jmpIntent.putExtra("tradeId", s);
				// The trade detail screen is told the payment channel is COD and the payment
				// succeeded. payMoney defaults to "0.0" when it is absent.
				jmpIntent.putExtra("payMoney", ob.optString("payMoney", "0.0"));
				
				jmpIntent.putExtra("intent_key_pay_channel", "COD");
				jmpIntent.putExtra("intent_key_pay_result", true);
				startActivity(jmpIntent);
				finish();
				
			} 
			else if ("OBJECT_NON_EXISTENT".equalsIgnoreCase(code)) {
				showToast(R.string.order_panic_buy_object_non_existent);
				finish();
			}
			// 错误代码为空时
			else if (TextUtils.isEmpty(code)) {
				// An empty status gets a generic message, and the screen stays open so the user
				// can try again.
				showToast(R.string.prompt_unexception);
				
			} else {
				showToast(results.getMessage());
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 100 && resultCode ==Activity.RESULT_OK) {
			// The picker result replaces the address text, the consignee and both ids only when
			// addressId and addressInfo are both present. Otherwise addressId falls back to the
			// last known default.
			if (data.getStringExtra("addressId")!=null) {
				if (! TextUtils.isEmpty(data.getStringExtra("addressInfo"))) {
					String addressInfo = data.getStringExtra("addressInfo");
					addressText.setText(addressInfo);
					String userName = data.getStringExtra("addressUser");
					consigneeText.setText(userName);
					addressId = data.getStringExtra("addressId");		
					defaultAddressId = addressId;
				}else {
					addressId=defaultAddressId;
				}
			}else {
				addressId=defaultAddressId;
			}
		}
	}
	/**
	 * Called at the start of every bind, so subtotals from an earlier load don't pile up in
	 * amountDue.
	 */
	public void resetAmounts() {
		amountDue = 0;
		balanceToUse = 0;
		balanceLimit = 0;
		totalPrice = 0.0;
	}
	
	
	private void bindOrder(ApiJsonObject responseObj) {
		resetAmounts();
		// If the box was checked, unchecking it fires the listener, which recomputes with no
		// deduction. After a load the box always starts unchecked.
		useBalanceBox.setChecked(false);

		orderData = new CheckoutResult(responseObj);
		CheckoutAddress addressObj = orderData.getAddress();
		if (addressObj != null) {

			addressId = addressObj.getId();
			defaultAddressId = addressObj.getId();
			consigneeText.setText(addressObj.getName() + "\t\t"
					+ addressObj.getPhone());
			addressText.setText(addressObj.getProvince()+addressObj.getCity()+addressObj.getDistrict()+addressObj.getDetail());

		}

		List<ConfirmGoodData> dataList = this.orderData.getGoodsGroups();
		// Sums the subtotals of all groups into amountDue and then totalPrice; for example, 80 +
		// 40 gives 120. Only the first group is displayed below.
		for (int i = 0; i < dataList.size(); i++) {
			amountDue += dataList.get(i).getSubtotal();
		}
		this.balanceLimit = this.orderData.getBalance();
		// 余额
		balanceText.setText("余额：" + PriceFormatter.format(orderData.getBalance()));
		this.totalPrice = this.amountDue;
		// The first display uses plain concatenation. Later updates go through PriceFormatter in
		// updateAmount.
		this.payText.setText("¥ " + this.amountDue);
		if (dataList.size() >= 1) {
			ConfirmGoodData data = dataList.get(0);
			ImageLoader.display(data.getShop().getLogo(), shopLogo,
					R.drawable.default_img_goods);
			shopName.setText(data.getShop().getName());
			itemCountText.setText(Html.fromHtml("共<font color='#FF676C'>"
					+ (data.getItems().size()) + "</font>件商品"));
			itemAmount.setText((PriceFormatter.format(data.getSubtotal())));

			if (data.getItems().size() >= 1) {
				OrderItem2 oi = data.getItems().get(0);
				ImageLoader.display(oi.getImageUrl(), itemImage,
						R.drawable.default_img_goods);
				itemTag.setVisibility(View.GONE);
				itemTitle.setText(oi.getTitle());
				String t = "";
				// An attribute that is empty or "无" is left out. Color red and spec L give "颜色：red
				// / 规格：L".
				if(!oi.getColor().equals("无") && !TextUtils.isEmpty(oi.getColor()))
					t = "颜色：" + oi.getColor();
				if(!oi.getSpec().equals("无") && !TextUtils.isEmpty(oi.getSpec()))
					t += (!TextUtils.isEmpty(t)?" / ":"") + "规格：" + oi.getSpec();
				itemAttrs.setText(t);
				itemPrice.setText((PriceFormatter.format(oi.getPrice())));
				String orPriceString = oi.getOriginalPrice();

				// The original price is hidden when it is empty, "无", "0" or "0.0", and is
				// otherwise shown struck through.
				if (TextUtils.isEmpty(orPriceString)
						|| orPriceString.equals("无")
						|| orPriceString.equals("0")
						|| orPriceString.equals("0.0")) {
					originalPrice.setVisibility(View.GONE);
				} else {
					originalPrice.setVisibility(View.VISIBLE);
				}

				originalPrice.setText((PriceFormatter.format(orPriceString)));

				originalPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				itemQuantityText.setText("x" + oi.getQuantity());
			}
		}
		// Briefly shows the full balance, then refreshBalanceText replaces it with the deduction
		// text.
		useBalanceText.setText(PriceFormatter.format(orderData.getBalance()));
		refreshBalanceText();
		scrollView.scrollTo(0, 0);

	}
	

	private double getBalanceToUse() {
		if (useBalanceBox.isChecked()){
			return balanceToUse;
		}else {
			return 0.0;
		}
	}
	
	/**
	 * Called right after the box is unchecked, so getBalanceToUse returns 0 and balanceToUse
	 * becomes totalPrice capped at balanceLimit. A total of 120 with a balance of 50 gives 50; a
	 * total of 30 with a balance of 50 gives 30.
	 */
	private void refreshBalanceText() {
		balanceToUse = totalPrice - getBalanceToUse();

		if (balanceLimit <= balanceToUse) {
			balanceToUse = balanceLimit;
		}
		useBalanceText.setText("使用 ¥ " + NetworkUtils.formatAmount(balanceToUse));
	}
	
	/**
	 * @param error
	 *            是否有异常
	 * @param reason
	 *            原因描述
	 */
	public void showError(boolean error, String reason) {
		if (error) {
			scrollView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(reason);
			// The error text becomes a retry control: clicking it calls refresh.
			errorText.setOnClickListener(this);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
		}
	}	
}
