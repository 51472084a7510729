/*
 * Shows one shop of the cart's confirm screen from an OrderPromotions and reports the user's
 * coupon and postcard choices. bind fills the shop name, a row per cart item, the postage line and
 * the postcard checkbox, then refresh writes the coupon text and the goods-ticket saving; the
 * enterBuy flag set by bind blocks the coupon row entirely. A tap on the coupon row wraps the
 * promotions in a new ConfirmGoodData, caches it and hands a UseCouponActivity intent to the
 * listener to start. The invoice checkbox and radio group only switch their fields' visibility.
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
import com.lorvalin.app.bean.CartItem;
import com.lorvalin.app.bean.ConfirmGoodData;
import com.lorvalin.app.bean.Coupon;
import com.lorvalin.app.bean.OrderPromotions;
import com.lorvalin.app.bean.PostageInfo;
import com.lorvalin.app.util.PriceFormatter;

/**
 * One shop of the cart's confirm screen: its goods, the coupon row (opens the coupon picker through the listener;
 * not offered for an enter-buy), the postage, the postcard choice, the remark and the invoice form.
 */
public class OrderConfirmItemView extends LinearLayout implements View.OnClickListener {

	/** Told when the item opens a picker (the intent to start for a result). */
	public interface OrderConfirmItemListener {
		void onItemIntent(Intent intent, OrderConfirmItemView view);
	}

	private OrderPromotions data;
	private boolean enterBuy;
	private OrderConfirmItemListener listener;
	private final LinearLayout goodsLayout;
	private final TextView couponText;
	private final CheckBox postcardCheck;

	public OrderConfirmItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Inflated with attachToRoot true, so the layout's views become children of this view.
		LayoutInflater.from(context).inflate(R.layout.view_order_confirm_item, this, true);
		goodsLayout = (LinearLayout) findViewById(R.id.confirm_item_goods);
		couponText = (TextView) findViewById(R.id.confirm_item_coupon);
		postcardCheck = (CheckBox) findViewById(R.id.confirm_item_postcard);
		findViewById(R.id.confirm_item_coupon_row).setOnClickListener(this);
		final View title = findViewById(R.id.invoice_company_name);
		final RadioGroup type = (RadioGroup) findViewById(R.id.invoice_type_group);
		((CheckBox) findViewById(R.id.invoice_switch)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						type.setVisibility(checked ? VISIBLE : GONE);
						// The company title needs both the invoice switch on and the company type
						// checked; turning the switch off hides both fields.
						title.setVisibility(checked && type.getCheckedRadioButtonId() == R.id.invoice_type_company
								? VISIBLE : GONE);
					}
				});
		type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				title.setVisibility(checkedId == R.id.invoice_type_company ? VISIBLE : GONE);
			}
		});
	}

	public void bind(OrderPromotions data, boolean enterBuy) {
		this.data = data;
		this.enterBuy = enterBuy;
		((TextView) findViewById(R.id.confirm_item_shop)).setText(data.getStore().getStoreName());
		// Clears the rows of an earlier bind so they are not doubled.
		goodsLayout.removeAllViews();
		for (CartItem item : data.getGoods()) {
			View row = LayoutInflater.from(getContext()).inflate(R.layout.item_confirm_goods, goodsLayout, false);
			((TextView) row.findViewById(R.id.confirm_goods_title)).setText(item.getTitle());
			((TextView) row.findViewById(R.id.confirm_goods_price)).setText(PriceFormatter.format(item.getPrice()));
			((TextView) row.findViewById(R.id.confirm_goods_count)).setText("x" + item.getCount());
			goodsLayout.addView(row);
		}
		PostageInfo postage = data.getPostage();
		((TextView) findViewById(R.id.confirm_item_postage)).setText(postage == null ? PriceFormatter.format(0d)
				: getContext().getString(R.string.confirm_item_postage, PriceFormatter.format(postage.getFee()),
						PriceFormatter.format(postage.getFreeThreshold())));
		// The postcard option appears only when the promotions carry one; isPostcardChecked reads
		// the box whether it is shown or not.
		postcardCheck.setVisibility(data.getPostcard() != null ? VISIBLE : GONE);
		refresh();
	}

	public void setOrderConfirmItemListener(OrderConfirmItemListener listener) {
		this.listener = listener;
	}

	/** Shows the chosen coupon, or how many can be used (none for an enter-buy), and the goods ticket's saving. */
	public void refresh() {
		Coupon chosen = null;
		// There is no break, so when several coupons are flagged the last one wins.
		for (Coupon coupon : data.getCoupons()) {
			if (coupon.isSelected()) {
				chosen = coupon;
			}
		}
		// An enter-buy shows the unavailable text whatever coupon is selected.
		if (enterBuy) {
			couponText.setText(R.string.confirm_unavailable);
		} else if (chosen != null) {
			couponText.setText("-" + PriceFormatter.format(chosen.getAmount()));
		} else {
			couponText.setText(getContext().getString(R.string.confirm_shop_coupon_count, data.getCoupons().size()));
		}
		TextView exchange = (TextView) findViewById(R.id.confirm_item_exchange);
		// The saving line is shown only for a discount above zero.
		exchange.setVisibility(data.getSelectedDiscount() > 0 ? VISIBLE : GONE);
		exchange.setText("-" + PriceFormatter.format(data.getSelectedDiscount()));
	}

	public OrderPromotions getConfirmGoodData() {
		return data;
	}

	public boolean isPostcardChecked() {
		return postcardCheck.isChecked();
	}

	@Override
	public void onClick(View v) {
		// For an enter-buy, or with no coupons, the tap does nothing.
		if (enterBuy || data.getCoupons().isEmpty()) {
			return;
		}
		// A fresh ConfirmGoodData per tap is put under the same cache key that ConfirmShopView
		// uses, so each tap replaces whatever entry was there.
		ConfirmGoodData group = new ConfirmGoodData(data);
		LiziApplication.getInstance().getDataCache().put("ConfirmGoodData", group);
		Intent intent = new Intent(getContext(), UseCouponActivity.class);
		intent.putExtra("liziStoreName", data.getStore().getStoreName());
		intent.putExtra("totalPrice", group.getTotalMoney());
		// Without a listener the intent is never started, though the cache entry is already
		// written.
		if (listener != null) {
			listener.onItemIntent(intent, this);
		}
	}
}
