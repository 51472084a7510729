/*
 * Lists one shop's BonusCoupon choices for the checkout and binds each row through
 * BonusListAdapter.bind with the formatted value, store name, minimum amount, end time and
 * selected state. The row position is stored as the view's tag, so the single shared onClick can
 * look up the coupon and pass both the position and the coupon to the CouponSelectListener.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.BonusCoupon;
import com.lorvalin.app.util.PriceFormatter;

import java.util.List;

/** A shop's coupons in the checkout's coupon picker: amount, the goods amount it needs, end date, chosen mark. */
public class CouponListAdapter extends BaseListAdapter<BonusCoupon> implements View.OnClickListener {

	/**
	 * Every row shows the same store name.
	 */
	private final String storeName;
	private CouponSelectListener selectListener;

	@SuppressWarnings("unchecked")
	public CouponListAdapter(Context context, List coupons, String storeName) {
		super(context);
		this.storeName = storeName;
		setData(coupons);
	}

	@SuppressWarnings("unchecked")
	public void setCoupons(List coupons) {
		setData(coupons);
	}

	public void setSelectListener(CouponSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : layoutInflater.inflate(R.layout.item_bonus_pick, parent, false);
		BonusCoupon coupon = getItem(position);
		BonusListAdapter.bind(view, PriceFormatter.format(coupon.getValue()), storeName, coupon.getMinAmount(),
				coupon.getEndTime(), coupon.isSelected(), true);
		// The tag is reset on every bind, so a recycled row reports the position it shows now.
		view.setTag(position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// getView sets the tag before it sets this listener, so the cast always finds an Integer.
		int position = (Integer) v.getTag();
		if (selectListener != null) {
			selectListener.onCouponSelected(position, getItem(position));
		}
	}
}
