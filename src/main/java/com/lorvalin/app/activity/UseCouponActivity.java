/*
 * Lets the user pick one coupon for an order whose coupons, total and pay price come from the
 * application data cache under "ConfirmGoodData". The adapter reports taps through
 * onCouponSelected. Picking sets the pay price to the total minus the coupon value; confirming
 * clears every coupon and resets the pay price to the total. Both close with RESULT_OK and an
 * empty intent; the changes are made on the ConfirmGoodData object itself.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.CouponListAdapter;
import com.lorvalin.app.adapter.CouponSelectListener;
import com.lorvalin.app.bean.BonusCoupon;
import com.lorvalin.app.bean.ConfirmGoodData;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.views.LiziScrollViewWithListView;

/**
 * 优惠券选择
 */
public class UseCouponActivity extends BaseActivity implements CouponSelectListener {
	
	private LiziScrollViewWithListView couponListView;
	private CouponListAdapter couponAdapter;
	private TextView totalText = null;
	private TextView confirmText = null;
	private double totalPrice;
	private ConfirmGoodData confirmGoodData;
	private String storeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_use_coupon);
		initViews();
		
		
		confirmGoodData = (ConfirmGoodData) LiziApplication.getInstance()
				.getDataCache().get("ConfirmGoodData");
		// Removed after reading, so the order data is taken out of the cache once.
		LiziApplication.getInstance().getDataCache().remove("ConfirmGoodData");
		
		storeName = getIntent().getStringExtra("liziStoreName");
		// Without cached order data (e.g. after the activity is recreated) there is nothing to
		// choose from, so the screen closes.
		if (confirmGoodData == null) {
			finish();
			return;
		}
		// storeName from the intent goes to the adapter along with the coupons.
		couponAdapter = new CouponListAdapter(this, confirmGoodData.getCoupons(), storeName);
		couponListView.setAdapter(couponAdapter);
		couponAdapter.setSelectListener(this);
		couponListView.setBackgroundColor(getResources().getColor(R.color.tran));
		couponListView.setSelector(R.color.tran);
		couponListView.setDividerHeight(0);
		couponListView.setVerticalScrollBarEnabled(false);
		couponListView.setCacheColorHint(Color.TRANSPARENT);
	}

	void initViews() {
		initToolbar();
		titleView.setText(R.string.select_coupon);
		confirmText = (TextView) findViewById(R.id.btn_menu_text);
		confirmText.setText(R.string.btnmenu_sure);
		confirmText.setOnClickListener(this);
		confirmText.setVisibility(View.VISIBLE);
		totalText = (TextView) findViewById(R.id.coupon_money_tip);
		couponListView = (LiziScrollViewWithListView) findViewById(R.id.coupon_listview);
		// Without the extra, totalPrice stays 0.0 and the tip keeps its layout text, so any coupon
		// with a positive minimum is refused.
		if (getIntent().hasExtra("totalPrice")) {
			totalPrice = getIntent().getExtras().getDouble("totalPrice");
			totalText.setText("可使用优惠券的商品金额 " + PriceFormatter.format(totalPrice));
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_menu_text: // 确定
			for (int i = 0; i < confirmGoodData.getCoupons().size(); i++) {
				((BonusCoupon) confirmGoodData.getCoupons().get(i)).setSelected(false);
			}
			// Confirming without a pick means no coupon, so the pay price goes back to the full
			// total.
			confirmGoodData.setPayPrice(confirmGoodData.getTotalPrice());
			couponAdapter.setCoupons(confirmGoodData.getCoupons());
			finishWithResult();
				break;
		}
	}
	
	@Override
	public void onCouponSelected(int position, BonusCoupon coupon) {
		// A coupon applies only when totalPrice reaches its minimum amount. For example, a total
		// of 50 with a minimum of 60 shows the tip and keeps the screen open.
		if (totalPrice < coupon.getMinAmount()) {
			showToast(R.string.coupon_cannot_use_price_tip);
		} else {
			for (int i = 0; i < confirmGoodData.getCoupons().size(); i++) {
				((BonusCoupon) confirmGoodData.getCoupons().get(i)).setSelected(false);
			}
			((BonusCoupon) confirmGoodData.getCoupons().get(position)).setSelected(true);
			// The pay price uses the order's own total, not the totalPrice extra that decides
			// eligibility. For example, a total of 120 with a coupon value of 20 gives a pay price
			// of 100.
			confirmGoodData.setPayPrice(confirmGoodData.getTotalPrice() - ((BonusCoupon) confirmGoodData.getCoupons().get(position)).getValue());
			couponAdapter.setCoupons(confirmGoodData.getCoupons());
			finishWithResult();
		}
	}
	
	/**
	 * 设置结果并结束当前Activity
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		// RESULT_OK is sent both for a pick and for a clear; the intent carries no extras.
		setResult(RESULT_OK, intent);
		finish();
	}
}
