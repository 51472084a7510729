/*
 * Turns balance trade records into list rows. createView inflates a row and stores a holder with
 * its three TextViews as the view's tag. bindView reads that tag back to fill in the amount, the
 * type text and the date for each record.
 */
package com.lorvalin.app.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.TradeRecord2;

@SuppressWarnings("rawtypes")
class BalanceAdapter extends ItemAdapter<TradeRecord2> {

	final BalanceActivity activity;

	BalanceAdapter(BalanceActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected View createView(LayoutInflater inflater, TradeRecord2 item,
			int position) {
		BalanceActivity.BalanceViewHolder holder = null;
		// With a null parent, layout_ attributes on the row root are not applied against the list.
		View view = inflater.inflate(R.layout.activity_balance_list_item, null);
		// BalanceViewHolder is an inner class of BalanceActivity, so it needs an activity
		// instance to be created.
		holder = activity.new BalanceViewHolder();
		holder.money = (TextView) view.findViewById(R.id.money);
		holder.number = (TextView) view.findViewById(R.id.number);
		holder.time = (TextView) view.findViewById(R.id.time);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, TradeRecord2 item, int position) {
		// This cast assumes the view came from createView, which set the holder as its tag.
		BalanceActivity.BalanceViewHolder holder = (BalanceActivity.BalanceViewHolder) view
				.getTag();
		// Only a status of exactly "reduce" gets a minus sign and the text_c2 colour. Any other
		// status, including null, gets a plus sign and the add colour. For example, a trade money
		// of 20 shows "-20" or "+20".
		if (TextUtils.equals("reduce", item.getStatus())) {
			holder.money.setText("-" + item.getTradeMoney());
			holder.money.setTextColor(activity.getResources().getColor(
					R.color.text_c2));
		} else {
			holder.money.setText("+" + item.getTradeMoney());
			holder.money.setTextColor(activity.getResources().getColor(
					R.color.balance_money_add_color));
		}

		// A null or empty value shows the type alone; otherwise the row shows "type:value", for
		// example "A:B".
		if (TextUtils.isEmpty(item.getValue()))
			holder.number.setText(item.getType());
		else
			holder.number.setText(item.getType() + ":" + item.getValue());
		holder.time.setText(item.getDate());

	}
}
