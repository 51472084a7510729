/*
 * The total set by setTotalPrice decides, row by row, whether a red bag is drawn at full opacity.
 * The row is filled by BonusListAdapter.bind, with the bag's minimum amount as the limit shown.
 * setTotalPrice does not notify, so set it before the list is set or refreshed.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.RedBag;
import com.lorvalin.app.util.PriceFormatter;

import java.util.List;

/** The platform red bags of the cart checkout's picker; those the goods amount does not reach are greyed. */
public class BonusAdapter extends BaseListAdapter<RedBag> {

	private double totalPrice;

	public BonusAdapter(Context context) {
		super(context);
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setBonuses(List<RedBag> bonuses) {
		setData(bonuses);
	}

	public List<RedBag> getBonuses() {
		return getItems();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : layoutInflater.inflate(R.layout.item_bonus_pick, parent, false);
		RedBag bag = getItem(position);
		// A bag is usable only when both its money and its minimum are at most the total; e.g.
		// total 100, money 10 and minimum 120 give a greyed row.
		boolean usable = bag.getMoney() <= totalPrice && bag.getMinAmount() <= totalPrice;
		BonusListAdapter.bind(view, PriceFormatter.format(bag.getMoney()), bag.getTitle(), bag.getMinAmount(),
				bag.getEnd(), bag.isSelected(), usable);
		return view;
	}
}
