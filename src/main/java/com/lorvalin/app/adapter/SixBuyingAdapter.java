/*
 * Shows a mixed list of PromoItems, where each item's kind chooses its layout: kind 0 is a round
 * header, and any other kind is a goods row filled by SixtyRow. The row's button carries the item
 * as its tag and reports back to this adapter's onClick, which chooses between a reminder and a
 * purchase by the item's countdown.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.PromoItem;
import com.lorvalin.app.listener.ItemBuyListener;
import com.lorvalin.app.util.DateUtil;

import java.util.List;

/**
 * The flash-sale list: a header per round (on now, or its countdown) and its goods rows; a row's
 * button robs it or, before its round, asks for a start reminder.
 */
public class SixBuyingAdapter extends BaseListAdapter<PromoItem> implements View.OnClickListener {

	private ItemBuyListener listener;

	public SixBuyingAdapter(Context context, List<PromoItem> items) {
		super(context);
		setData(items);
	}

	public void setOnItemBuyListener(ItemBuyListener listener) {
		this.listener = listener;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types go with getItemViewType returning the kind, so every kind must be 0 or 1
		// for the list's view recycling to work.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getKind();
	}

	@Override
	protected View createView(LayoutInflater inflater, PromoItem item, int position) {
		return inflater.inflate(item.getKind() == 0 ? R.layout.item_sixty_round : R.layout.item_sixty_row, null);
	}

	@Override
	protected void bindView(View view, PromoItem item, int position) {
		// The countdown is in milliseconds, and dividing by 1000 gives seconds for the formatter,
		// so 90000 shows as a 90-second countdown. A zero or negative countdown shows the round as
		// on now.
		if (item.getKind() == 0) {
			((TextView) view.findViewById(R.id.sixty_round_title)).setText(item.getCountdown() > 0
					? context.getString(R.string.sixty_starts_in, DateUtil.formatCountdown(item.getCountdown() / 1000))
					: context.getString(R.string.sixty_on_now));
			return;
		}
		SixtyRow.bind(view, item.getPic(), item.getName(), item.getNowPrice(), item.getOldPrice(), item.getCountdown(),
				item.getStatusText(), item.isCanBuy(), item, this);
	}

	@Override
	public void onClick(View v) {
		PromoItem item = (PromoItem) v.getTag();
		if (listener == null) {
			return;
		}
		if (item.getCountdown() > 0) {
			// The reminder fires a minute before the start: a countdown of 300000 gives a delay of
			// 240000. The button is disabled so the reminder can't be asked for twice; SixtyRow
			// enables it again when the row is rebound with a positive countdown.
			listener.scheduleAlarm(SixtyRow.reminderDelay(item.getCountdown()), item.getName(), item.getCountdown());
			v.setEnabled(false);
		} else {
			listener.onItemBuyClick(item, v);
		}
	}
}
