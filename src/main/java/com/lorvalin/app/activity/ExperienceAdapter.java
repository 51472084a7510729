/*
 * Builds each row once in createView, keeping its three text views in a holder on the view's tag,
 * and fills them in bindView from a TradeRecord.
 */
package com.lorvalin.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.TradeRecord;

/** The lizi-coin records: the amount (spent with a minus), what it was for and when. */
final class ExperienceAdapter extends ItemAdapter<TradeRecord> {

	final LiziMoneyActivity activity;

	ExperienceAdapter(LiziMoneyActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected View createView(LayoutInflater inflater, TradeRecord item, int position) {
		View view = inflater.inflate(R.layout.activity_balance_list_item, null);
		// ViewHolder is an inner class of LiziMoneyActivity, so it is created through the activity
		// instance.
		LiziMoneyActivity.ViewHolder holder = activity.new ViewHolder();
		holder.amountText = (TextView) view.findViewById(R.id.money);
		holder.labelText = (TextView) view.findViewById(R.id.number);
		holder.timeText = (TextView) view.findViewById(R.id.time);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, TradeRecord item, int position) {
		LiziMoneyActivity.ViewHolder holder = (LiziMoneyActivity.ViewHolder) view.getTag();
		// Status "reduce" gets a minus, any other status a plus: reduce with 20 shows -20.
		holder.amountText.setText(("reduce".equals(item.getStatus()) ? "-" : "+") + item.getTradeMoney());
		// The type alone when the value is empty, else type and value joined by a colon.
		holder.labelText.setText(item.getValue().isEmpty() ? item.getType() : item.getType() + ":" + item.getValue());
		holder.timeText.setText(item.getDate());
	}
}
