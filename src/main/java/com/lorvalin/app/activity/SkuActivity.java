/*
 * Lets the user pick a SKU for an item, using fields and buying logic inherited from BuyActivity.
 * onCreate reads the intent and then requests "item/newSkuInfo". The code-3 response replaces
 * skuDatas, sums their stock and hands them to SkuLayout, whose selection callback onSkuChanged
 * sets skuId, price and count limits. With activityCode 21 and a SKU list, as
 * SixBuyingListActivity sends, the buy button returns the chosen skuId as the activity result
 * instead of buying.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.SkuData;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.AddAndSubView;
import com.lorvalin.app.views.CountDownTextView;
import com.lorvalin.app.views.SkuLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class SkuActivity extends BuyActivity implements SkuLayout.SkuChangeListener {

	private SkuLayout skuLayout;
	private ArrayList<SkuData> skuDatas;
	private CountDownTextView limitTimeView;
	TextView priceTextView;//限时,详情减去大促，现价
	private TextView singlePriceView;//单价(去大促)
	private TextView curPriceView;//现价
	private TextView storageCountView;
	private ScrollView scrollView;
	AddAndSubView countView;

	/**
	 * True only for activityCode 21 with a SKU list in the intent; in that case buy_button returns
	 * the selection instead of buying.
	 */
	private boolean fromSixBuying = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sku);
		initViews();
		// Both this mode and the "detail_60second" mode hide the quantity row, but only this one
		// sets fromSixBuying.
		if(activityCode == 21 && skuDatas != null){
			fromSixBuying = true;
			findViewById(R.id.sku_separat_line_0).setVisibility(View.GONE);
			findViewById(R.id.sku_buy_count_layout).setVisibility(View.GONE);
		}
		if("true".equals(getIntent().getStringExtra("detail_60second"))){
			findViewById(R.id.sku_separat_line_0).setVisibility(View.GONE);
			findViewById(R.id.sku_buy_count_layout).setVisibility(View.GONE);
		}
		// Finishes at once without network; otherwise it requests the SKU info.
		checkNetworkAndLoad();
	}

	@Override
	void initViews() {
		buyButton = (Button) findViewById(R.id.buy_button);
		cartBadgeView = (TextView) findViewById(R.id.sku_car_count_tv);
		cartIcon = (ImageView) findViewById(R.id.sku_buy_pic_iv);
		initCartAnim();
		Intent intent = getIntent();
		readIntent(intent);
		// The intent's list is held only until the response arrives, when parseSkuDatas replaces
		// it.
		skuDatas = intent.getParcelableArrayListExtra("sku_datas");
		hasSku = false;
		// skuId starts empty, so in the six-buying mode buy_button shows a no-choice toast until a
		// SKU is selected.
		skuId = "";
		if (endTime > 0) {
			limitTimeView = (CountDownTextView) findViewById(R.id.sku_limit_time_tv);
			limitTimeView.setVisibility(View.VISIBLE);
			limitTimeView.setCountDownListener(new CountDownListener(this));
			limitTimeView.setEndTime(endTime);
		}
		updateBuyButton(getString(R.string.add_to_car));
		singlePriceView = (TextView) findViewById(R.id.sku_single_price_tv);
		curPriceView = (TextView) findViewById(R.id.sku_cur_price_tv);
		// endTime picks the price view: above 0 is a limited-time sale and exactly -1 is the
		// six-yuan sale, and both use the current-price view. Any other value uses the
		// single-price view. priceTextView keeps the chosen view so that onSkuChanged updates the
		// visible one.
		if(endTime > 0){//限时购
			curPriceView.setVisibility(View.VISIBLE);
			curPriceView.setText("¥ " + nalaPrice);
			priceTextView = curPriceView;
			singlePriceView.setVisibility(View.GONE);
		}else if(endTime == -1){//6元购
			curPriceView.setVisibility(View.VISIBLE);
			curPriceView.setText("¥ " + nalaPrice);
			priceTextView = curPriceView;
		}else{//普通详情
			singlePriceView.setVisibility(View.VISIBLE);
			singlePriceView.setText("¥ " + nalaPrice);
			priceTextView = singlePriceView;
			curPriceView.setVisibility(View.GONE);
		}

		skuLayout = (SkuLayout) findViewById(R.id.sku_list_layout);
		scrollView = (ScrollView) findViewById(R.id.sku_sc);
		skuLayout.setScrollView(scrollView);
		skuLayout.setSkuChangeListener(this);
		storageCountView = (TextView) findViewById(R.id.sku_storage_count_tv);
		findViewById(R.id.sku_layout).setOnClickListener(this);
		findViewById(R.id.sku_content_layout).setOnClickListener(this);
		findViewById(R.id.sku_close_iv).setOnClickListener(this);
		findViewById(R.id.sku_car_iv).setOnClickListener(this);
		countView = (AddAndSubView) findViewById(R.id.sku_count_view);
		countView.initView();
		countView.setOnCountChangeListener(new CountChangeListener(this));
	}

	@Override
	public void checkNetworkAndLoad() {
		super.checkNetworkAndLoad();
		if (!NetworkUtils.isNetworkAvailable(true)) {
			finish();
		} else {
			// 显示网络数据
			requestSkuInfo();
		}
	}

	/**
	 * 请求商品sku信息
	 */
	@Override
	public void requestSkuInfo() {
		super.requestSkuInfo();
		RequestParams rQuery = new RequestParams();
		rQuery.put("itemId", itemId);
		// Request code 3 routes the reply to the type-3 branch of onRequestResult.
		ApiClient.request("item/newSkuInfo", rQuery, true, 3, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int type) {

		if((this == null)||(isFinishing())){
			return;
		}
		super.onRequestResult(response, type);
		if(type == 3){
			if (response.hasError()) {
				showToast(response.getMessage());
				// Any error shows a toast; code -20 also closes the screen.
				if (response.getCode() == -20) {
					finish();
				}
			} else {
				// 显示界面
				SafeJsonArray skuDataArr = response.getJson().getJsonArray("data");
				int storage = parseSkuDatas(skuDataArr);
				showStorage(storage);
			}
		}

	}


	/**
	 * Builds a new list from the response array and returns the summed stock. For example, stocks
	 * 3, 0 and 5 give 8, and an empty array gives an empty list and 0.
	 */
	private int parseSkuDatas(SafeJsonArray skuDataArr) {
		final int len = skuDataArr.length();
		skuDatas = new ArrayList<SkuData>(len);
		int storage = 0;
		for (int i=0; i<len; i++) {
			JSONObject object = skuDataArr.optJSONObject(i);
			SkuData  skuData =  new SkuData(object);
			skuDatas.add(skuData);
			storage += skuData.getStock();
		}
		return storage;
	}

	private void showStorage(int storage) {
		skuLayout.setSkuDatas(skuDatas);
		storageCountView.setText(String.format(getString(R.string.sku_storage), storage));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sku_content_layout:
				finish();
				break;
			case R.id.buy_button:
				// Returns the selection as a String extra "skuId" with RESULT_OK, which
				// SixBuyingListActivity parses to a long.
				if(fromSixBuying){
					if (TextUtils.isEmpty(skuId)) {
						showToast(R.string.goods_sku_no_choice);
					}else {
						Intent inteInt = new Intent();
						inteInt.putExtra("skuId", skuId);
						setResult(RESULT_OK, inteInt);
						finish();
					}
				}else {
					super.onClick(view);
				}
				break;
			case R.id.sku_close_iv:
				finish();
				break;
			// Opens the cart, then closes this screen.
			case R.id.sku_car_iv:
				openCart();
				finish();
				break;
			default:
				super.onClick(view);
				break;
		}
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onSkuChanged(SkuLayout skuLayout, boolean clearAll,	SkuData oldData, SkuData curData,
							 int cartdiff, int goodsdiff) {
		skuId = curData.getSkuId();
		int count = curData.getStock();
		// A stock of 0 disables the count view and sets canBuy false; the buy button text is
		// refreshed only while the button is clickable.
		canBuy = count != 0;
		countView.setEnable(canBuy);
		if (buyButton.isClickable()) {
			updateBuyButton(getString(R.string.add_to_car));
		}
		countView.setMaxCount(count);
		// The quantity resets to 1 for each new selection, so the price shown is the SKU's price
		// times 1; for example, a price of 12.5 is passed to formatPrice as 12.5.
		countView.setCount(1);
		storageCountView.setText(String.format(getString(R.string.sku_storage), count));
		num = 1;
		nalaPrice = String.valueOf(curData.getPrice());
		priceTextView.setText("¥ " + NetworkUtils.formatPrice(Double.parseDouble(nalaPrice) * num));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown view exists only when endTime was positive.
		if (limitTimeView != null) {
			limitTimeView.stop();
		}
		if (skuDatas != null) {
			skuDatas.clear();
			skuDatas = null;
		}
	}

}
