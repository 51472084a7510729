package com.lorvalin.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.Coupon;
import com.lorvalin.app.bean.Store;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;

import java.util.List;

/**
 * The coupons a shop offers, opened from its row in the cart: each with its amount, the order total it needs and
 * its end date. A tap on one not received yet receives it (coupon/receive); the row then says it is received.
 * The views exist once the dialog is shown, so setCoupons follows show().
 */
public class CartCouponDialog extends Dialog implements View.OnClickListener, ResponseListener {

	private LinearLayout listLayout;
	private Store store;
	private List<Coupon> coupons;

	public CartCouponDialog(Context context) {
		super(context, R.style.LiziDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cart_coupon);
		// onCreate runs on the first show(), so these views exist only after it.
		listLayout = (LinearLayout) findViewById(R.id.cart_coupon_list);
		findViewById(R.id.cart_coupon_close).setOnClickListener(this);
	}

	public void setCoupons(Store store, List<Coupon> coupons) {
		this.store = store;
		this.coupons = coupons;
		((TextView) findViewById(R.id.cart_coupon_title)).setText(store.getStoreName());
		// Rows are rebuilt from scratch on each call, including after a receive.
		listLayout.removeAllViews();
		for (int i = 0; i < coupons.size(); i++) {
			Coupon coupon = coupons.get(i);
			View row = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_coupon, listLayout, false);
			((TextView) row.findViewById(R.id.cart_coupon_amount)).setText(PriceFormatter.format(coupon.getAmount()));
			((TextView) row.findViewById(R.id.cart_coupon_condition)).setText(getContext().getString(
					R.string.cart_coupon_condition, PriceFormatter.formatPrice(coupon.getThreshold())));
			((TextView) row.findViewById(R.id.cart_coupon_date)).setText(getContext().getString(
					R.string.cart_coupon_end, coupon.getEndTime()));
			TextView receive = (TextView) row.findViewById(R.id.cart_coupon_receive);
			receive.setText(coupon.isReceived() ? R.string.cart_coupon_received : R.string.cart_coupon_receive);
			// A received coupon's button is disabled, so it cannot be requested again.
			receive.setEnabled(!coupon.isReceived());
			// The tag is the coupon's index in coupons; onClick reads it back.
			receive.setTag(i);
			receive.setOnClickListener(this);
			listLayout.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		// Every other click comes from a receive button.
		if (v.getId() == R.id.cart_coupon_close) {
			dismiss();
		} else {
			int index = (Integer) v.getTag();
			RequestParams params = new RequestParams();
			params.put("id", coupons.get(index).getId());
			params.put("storeId", store.getId());
			// The index travels as the request's action and returns in onRequestResult.
			ApiClient.request("coupon/receive", params, index, this);
		}
	}

	/** The action of a receive answer is the index of its coupon. */
	@Override
	public void onRequestResult(ApiResponse response, int index) {
		if (response.hasError()) {
			// On an error the row stays as it was, so the user can tap again.
			NetworkUtils.showToast(response.getMessage());
		} else {
			// This changes the caller's Coupon object too, then redraws every row.
			coupons.get(index).setReceived(true);
			setCoupons(store, coupons);
		}
	}
}
