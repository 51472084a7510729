/*
 * The static bind fills the rows of both this adapter and BonusAdapter, so a change to the row
 * layout reaches both pickers. The total from setTotalPrice is read at bind time and is 0 until
 * set, which greys any bonus whose price or max price is above 0.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.Bonus;
import com.lorvalin.app.util.PriceFormatter;

import java.util.List;

/** The platform red bags of the checkout's picker; those the goods amount does not reach are greyed. */
public class BonusListAdapter extends BaseListAdapter<Bonus> {

	private double totalPrice;

	public BonusListAdapter(Context context) {
		super(context);
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setBonuses(List<Bonus> bonuses) {
		setData(bonuses);
	}

	public List getBonuses() {
		return getItems();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : layoutInflater.inflate(R.layout.item_bonus_pick, parent, false);
		Bonus bonus = getItem(position);
		// Usability compares price and maxPrice with the total, while the limit shown is
		// limitMoney. E.g. total 50, price 10 and maxPrice 60 give alpha 0.4.
		boolean usable = bonus.getPrice() <= totalPrice && bonus.getMaxPrice() <= totalPrice;
		bind(view, PriceFormatter.format(bonus.getMoney()), bonus.getTitle(), bonus.getLimitMoney(), bonus.getEnd(),
				bonus.isSelected(), usable);
		return view;
	}

	/** Fills a red bag row: amount, title, the goods amount it needs (none when 0), end date, chosen mark. */
	static void bind(View view, String money, String title, double limit, String end, boolean selected,
			boolean usable) {
		Context context = view.getContext();
		((TextView) view.findViewById(R.id.bonus_money)).setText(money);
		((TextView) view.findViewById(R.id.bonus_title)).setText(title);
		((TextView) view.findViewById(R.id.bonus_limit)).setText(limit > 0
				? context.getString(R.string.bonus_limit, PriceFormatter.formatPlain(limit))
				: context.getString(R.string.bonus_no_limit));
		((TextView) view.findViewById(R.id.bonus_end)).setText(context.getString(R.string.bonus_end, end));
		view.findViewById(R.id.bonus_selected).setVisibility(selected ? View.VISIBLE : View.GONE);
		// Only the alpha marks an unusable row; this method does not disable it.
		view.setAlpha(usable ? 1f : 0.4f);
	}
}
