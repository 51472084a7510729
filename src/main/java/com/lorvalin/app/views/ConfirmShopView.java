/*
 * Shows one shop's group on the order confirm screen from a ConfirmGoodData. setData fills the
 * shop name and one row per order item, then refresh writes the coupon text, the pay amount and
 * each row's exchange tag. A tap on the coupon row puts the data in the application's data cache
 * and hands a UseCouponActivity intent to the listener, which starts it; updateCoupons then
 * redraws. The invoice checkbox and radio group only switch the visibility of their own fields.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.UseCouponActivity;
import com.lorvalin.app.bean.BonusCoupon;
import com.lorvalin.app.bean.ConfirmGoodData;
import com.lorvalin.app.bean.OrderItem2;
import com.lorvalin.app.util.PriceFormatter;

/**
 * One shop's group on the confirm screen: the shop, its goods lines, its coupon row (opens the coupon picker through
 * the listener), the remark and the invoice form (a company invoice shows the title field).
 */
public class ConfirmShopView extends LinearLayout implements View.OnClickListener {

	private ConfirmGoodData data;
	private ConfirmShopListener listener;
	private final LinearLayout goodsLayout;
	private final TextView couponText;
	private final TextView payText;

	public ConfirmShopView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Inflated with attachToRoot true, so the layout's views become children of this view and
		// the findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.view_confirm_shop, this, true);
		goodsLayout = (LinearLayout) findViewById(R.id.confirm_shop_goods);
		couponText = (TextView) findViewById(R.id.confirm_shop_coupon);
		payText = (TextView) findViewById(R.id.confirm_shop_pay);
		findViewById(R.id.confirm_shop_coupon_row).setOnClickListener(this);
		// Final so the anonymous listeners can use them; the title shows only while the checkbox
		// is on and the company type is checked.
		final View title = findViewById(R.id.edttxt_invoice_title);
		final View type = findViewById(R.id.invoice_type_group);
		((CheckBox) findViewById(R.id.check_business_enabled)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						type.setVisibility(checked ? VISIBLE : GONE);
						title.setVisibility(checked && ((RadioGroup) type).getCheckedRadioButtonId()
								== R.id.invoice_type_company ? VISIBLE : GONE);
					}
				});
		((RadioGroup) type).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				title.setVisibility(checkedId == R.id.invoice_type_company ? VISIBLE : GONE);
			}
		});
	}

	public void setData(ConfirmGoodData data) {
		this.data = data;
		((TextView) findViewById(R.id.confirm_shop_name)).setText(data.getShop().getName());
		// Clears the rows of an earlier setData so a second call does not leave them doubled.
		goodsLayout.removeAllViews();
		for (OrderItem2 item : data.getOrderItems()) {
			View row = LayoutInflater.from(getContext()).inflate(R.layout.item_confirm_goods, goodsLayout, false);
			((TextView) row.findViewById(R.id.confirm_goods_title)).setText(item.getTitle());
			((TextView) row.findViewById(R.id.confirm_goods_price)).setText(PriceFormatter.format(item.getPrice()));
			((TextView) row.findViewById(R.id.confirm_goods_count)).setText("x" + item.getCount());
			goodsLayout.addView(row);
		}
		// setData must run before refresh, updateCoupons, getUnableTotalMoney or a tap, since each
		// of them reads data.
		refresh();
	}

	public void setConfirmShopListener(ConfirmShopListener listener) {
		this.listener = listener;
	}

	/** Shows the chosen coupon (or how many can be used) and what is left to pay; goods given for a ticket say so. */
	public void refresh() {
		BonusCoupon chosen = selectedCoupon();
		couponText.setText(chosen != null ? "-" + PriceFormatter.format(chosen.getMoney())
				: getContext().getString(R.string.confirm_shop_coupon_count, data.getCoupons().size()));
		payText.setText(PriceFormatter.format(data.getPayMoney()));
		// Child i is matched to order item i, which holds because setData built the rows in that
		// order.
		for (int i = 0; i < goodsLayout.getChildCount(); i++) {
			String exchange = data.getOrderItems().get(i).getExchangeValue();
			TextView tag = (TextView) goodsLayout.getChildAt(i).findViewById(R.id.confirm_goods_exchange);
			// An empty exchange value hides the tag; its text is set either way.
			tag.setVisibility(exchange.isEmpty() ? GONE : VISIBLE);
			tag.setText(getContext().getString(R.string.confirm_goods_exchanged, exchange));
		}
	}

	/** Called after the coupon picker returned: the group shows its coupon choice again. */
	public void updateCoupons() {
		refresh();
	}

	/** The part of the group's goods that platform red bags cannot cover. */
	public double getUnableTotalMoney() {
		return data.getUnableTotalMoney();
	}

	private BonusCoupon selectedCoupon() {
		// The first coupon flagged as selected wins; with none, refresh shows the usable-coupon
		// count instead.
		for (Object coupon : data.getCoupons()) {
			if (((BonusCoupon) coupon).isSelected()) {
				return (BonusCoupon) coupon;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// With no coupons the tap does nothing and the cache is left as it was.
		if (data.getCoupons().isEmpty()) {
			return;
		}
		// The group goes to the picker through the cache under this key, not through the intent;
		// only the store name and total ride as extras.
		LiziApplication.getInstance().getDataCache().put("ConfirmGoodData", data);
		Intent intent = new Intent(getContext(), UseCouponActivity.class);
		intent.putExtra("liziStoreName", data.getShop().getName());
		intent.putExtra("totalPrice", data.getTotalMoney());
		// Without a listener the intent is never started, though the cache entry is already
		// written.
		if (listener != null) {
			listener.onSelectCoupon(intent, this);
		}
	}
}
