/*
 * Binds every element of items as a goods row after casting it to ItemListResult, so the list must
 * hold only those. Each row's button carries its item as the tag, and clicks come back to onClick.
 * While the item's countdown is positive, onClick schedules a start reminder; otherwise it hands
 * the item to the listener to buy.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.ItemListResult;
import com.lorvalin.app.listener.SixtyItemClickListener;

import java.util.List;

/** The flash-sale goods of the rounds, a row each; a row's button robs it or asks for a start reminder. */
public class SixtyItemAdapter extends BaseListAdapter<Object> implements View.OnClickListener {

	private SixtyItemClickListener listener;

	public SixtyItemAdapter(Context context, List<Object> items) {
		super(context);
		setData(items);
	}

	public void setItemClickListener(SixtyItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater, Object item, int position) {
		return inflater.inflate(R.layout.item_sixty_row, null);
	}

	@Override
	protected void bindView(View view, Object row, int position) {
		ItemListResult item = (ItemListResult) row;
		SixtyRow.bind(view, item.getUrl(), item.getName(), item.getNalaPrice(), item.getOldPrice(), item.getCountdown(),
				item.getStatus(), item.isCanBuy(), item, this);
	}

	@Override
	public void onClick(View v) {
		ItemListResult item = (ItemListResult) v.getTag();
		if (listener == null) {
			return;
		}
		// The countdown is in milliseconds; any countdown of 60000 or less gives a reminder delay
		// of 0.
		if (item.getCountdown() > 0) {
			listener.scheduleAlarm(SixtyRow.reminderDelay(item.getCountdown()), item.getName(), item.getCountdown());
			v.setEnabled(false);
		} else {
			listener.onItemBuyClick(item, v);
		}
	}
}
