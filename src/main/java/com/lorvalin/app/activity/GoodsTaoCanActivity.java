/*
 * Shows a bundle of goods sold together. onCreate reads itemId, taocanId and a list index from the
 * intent and requests "item/taocanShow" (code 2). A successful response sets the price bar, adds a
 * header with the saving and description, builds one TaocanItem per entry of "details" and binds
 * the adapter. Add to cart first checks that every item has a selected SKU, then posts
 * "cart/taocanBuy" (code 3) and stores the returned cart id and count in the application. The
 * service icon opens a QQ WPA conversation that mentions the bundle and item ids.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.TaocanAdapter;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.mode.TaocanItem;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.tencent.connect.auth.QQAuth;
import com.tencent.open.wpa.WPA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品套餐界面
 */
public class GoodsTaoCanActivity extends BaseActivity {

	/**
	 * 套餐商品列表
	 */
	private ListView listView;

	/**
	 * 套餐商品列表适配器
	 */
	private TaocanAdapter taocanAdapter;

	/**
	 * 套餐项
	 */
	private ArrayList taocanItems;

	private String taocanId;

	private TextView priceText;

	String itemId;
	/**
	 * -1 when not passed; only values above 0 change the header text.
	 */
	private int taocanIndex = -1;// 套餐商品列表中的某一个商品index

	private QQAuth qqAuth;

	private WPA wpaChat = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taocan_layout);
		initWpa();
		// setupViews must run before readIntentExtras, which starts the load whose handlers use
		// listView and priceText.
		setupViews();
		readIntentExtras();
	}

	/**
	 * 读取itemid和taocanid
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		itemId = intent.getStringExtra("itemId");
		taocanId = intent.getStringExtra("taocanId");
		taocanIndex = intent.getIntExtra("index", -1);
		loadData();
	}

	/**
	 * 初始化商品套餐界面的view
	 */
	void setupViews() {
		initTopBar();// 顶部界面
		titleText.setText(R.string.title_activity_taocan);// 商品套餐字眼
		listView = (ListView) findViewById(R.id.taocan_list);// 商品套餐的listview
		findViewById(R.id.add_to_cart).setOnClickListener(this);// 添加到购物车
		findViewById(R.id.lizhi_service_icon).setOnClickListener(this);// IM图标点击事件
		priceText = (TextView) findViewById(R.id.cart_price);

	}

	/**
	 * 展示套餐选项
	 */
	private void showTaocanDetails(ApiJsonObject json) {
		JSONArray details = json.optJSONArray("details");
		// A missing "details" counts as an empty array.
		int len = details == null ? 0 : details.length();
		if (len != 0) {
			findViewById(R.id.cart_bottom).setVisibility(View.VISIBLE);// 底部购物栏可显示
			// Prices come in hundredths and are divided by 100 for display, so 12900 shows as 129.
			long price = json.optLong("taocanPrice");// 套餐售价

			String priceStr = getString(R.string.price_tag,
					NetworkUtils.formatPrice(price / 100.0F));
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
					priceStr);
			// The color span runs from the fifth character of the formatted tag to its end.
			stringBuilder.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.circle_color)), 4, priceStr.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			priceText.setText(stringBuilder);// 设置价格市场价格、售价
			// The saving is "liziPrice" minus the bundle price: 15000 - 12900 = 2100, shown as 21
			// in the header. A zero or negative saving hides that line.
			long ausPrice = json.optLong("liziPrice") - price;// 优惠金额
			String ausDesc = json.optString("title",
					getString(R.string.text_good_activity));// 套餐描述

			addPriceHeader(ausPrice, ausDesc);

			taocanItems = new ArrayList(len);
			ArrayList dataCollection = taocanItems;
			for (int i = 0; i < len; i++) {
				JSONObject object = details.optJSONObject(i);
				dataCollection.add(new TaocanItem(object));
			}
		}
	}

	/**
	 * 套餐列表头部
	 */
	private void addPriceHeader(long price, String taocanDesc) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_taocan_header, null, false);

		TextView priceView = (TextView) layout
				.findViewById(R.id.taocan_head_price);
		if (price <= 0) {
			priceView.setVisibility(View.GONE);
		} else {
			priceView.setVisibility(View.VISIBLE);
			priceView.setText(getString(R.string.tag_taocan_msrp,
					NetworkUtils.formatPrice(price / 100.0F)));
		}
		TextView descView = (TextView) layout
				.findViewById(R.id.taocan_head_desc);
		// An index of 0 or -1 shows the plain description; a positive index is formatted into the
		// list description together with it.
		if (taocanIndex > 0) {
			descView.setText(getString(R.string.tag_taocan_listdesc,
					taocanIndex, taocanDesc));
		} else {
			descView.setText(taocanDesc);
		}
		// The header is added before bindAdapter sets the adapter, an order ListView on older
		// Android versions requires.
		listView.addHeaderView(layout);// 套餐中商品listview添加头（套餐中商品市场价格、套餐售价）
	}

	/**
	 * 绑定套餐商品列表的适配器
	 */
	private void bindAdapter() {
		taocanAdapter = new TaocanAdapter(context, getLayoutInflater(),
				taocanItems);
		taocanAdapter.setOnSkuSelectedListener(new TaocanSkuListener(this));
		listView.setAdapter(taocanAdapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_to_cart: {
			if (validateSkus()) {
				submitTaocanToCart();
			}
		}
			break;
		case R.id.lizhi_service_icon:// IM点击
			startWpaChat();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void initWpa() {
		qqAuth = QQAuth.createInstance(
				"YOUR_QQ_APP_ID", context);
		wpaChat = new WPA(this,
				qqAuth.getQQToken());
	}

	private void startWpaChat() {
		int ret = wpaChat.startWPAConversation(getString(R.string.text_customer_service),
				getString(R.string.text_im_welcom_taocan, taocanId, itemId));
		// Any non-zero return from the QQ SDK is shown to the user with its code.
		if (ret != 0) {
			Toast.makeText(getApplicationContext(),
					"start WPA conversation failed. error:" + ret,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		// With no network nothing is requested, and showLoading is called only when a request
		// actually goes out.
		if (!NetworkUtils.isNetworkAvailable(true)) {
			return;
		}
		showLoading();
		requestData();
	}

	/**
	 * 获取套餐详情
	 */
	@Override
	public void requestData() {
		RequestParams params = new RequestParams();
		params.put("itemId", itemId);
		params.put("taocanId", taocanId);// 套餐id
		// Code 2 ties the response to the details branch of onRequestResult.
		ApiClient.request("item/taocanShow", params, 2, this);
	}

	/**
	 * 验证套餐商品是否选择完成
	 */
	private boolean validateSkus() {
		// Fails with a toast when the adapter returns no array or any entry is empty; an empty
		// array passes.
		String[] skus = taocanAdapter.getSelectedSkus(true);
		if (skus != null) {
			for (String sku : skus) {
				if (TextUtils.isEmpty(sku)) {
					showToast(R.string.text_validate_sku_failed);
					return false;
				}
			}
			return true;
		} else {
			showToast(R.string.text_validate_sku_failed);
			return false;

		}
	}

	/**
	 * 呼叫api，购买套餐
	 */
	private void submitTaocanToCart() {
		if (!NetworkUtils.isNetworkAvailable(true)) {
			return;
		}
		showLoading();
		RequestParams params = new RequestParams();
		params.put("cartId", LiziApplication.getInstance().getCartId());
		params.put("taocanId", taocanId);
		String[] skus = taocanAdapter.getSelectedSkus(true);
		int len = skus.length;
		for (int i = 0; i < len; i++) {
			// SKU parameters are numbered from 1 in adapter order, so {"a","b"} sends skuId1=a and
			// skuId2=b.
			params.put("skuId" + String.valueOf((i + 1)), skus[i]);
		}
		params.put("type", String.valueOf(2));// 套餐购买
		params.put("num", String.valueOf(1));// 数量为1
		ApiClient.request("cart/taocanBuy", params, 3, this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.taocanItems != null) {
			this.taocanItems.clear();
			this.taocanItems = null;
		}

		if (this.taocanAdapter != null) {
			this.taocanAdapter.release();
			this.taocanAdapter = null;
		}
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestCode) {
		if (this == null) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		super.onRequestResult(response, requestCode);
		if (requestCode == 2) {// 查看套餐详情，加购物车使用套餐
			if (response.hasError()) {
				// 加载套餐详情失败
				showToast(response.getMessage());
			} else {
				showTaocanDetails(response.getJson());
				bindAdapter();// 绑定商品套餐内商品的适配器
			}
		} else if (requestCode == 3) {// 提交套餐商品
			if (response.hasError()) {
				// 提交失败
				showToast(response.getMessage());
			} else {
				showToast(R.string.text_buy_taocan_success);

				// The cart id is kept only when non-empty and the count only when above 0. A
				// missing "cartNum" reads as -1 and leaves the stored count unchanged.
				JSONObject object = response.getJson().optJSONObject("data");
				if (object != null) {
					LiziApplication app = LiziApplication
							.getInstance();
					String cartId = object.optString("cartId");
					if (!TextUtils.isEmpty(cartId)) {
						app.setCartId(cartId);
					}

					int num = object.optInt("cartNum", -1);
					if (num > 0) {
						app.setCartNum(num);
					}
				}
			}
		}
	}
}
