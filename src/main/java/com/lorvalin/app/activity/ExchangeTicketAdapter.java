/*
 * Reads the activity's goodsItems and selectedIndex on every call instead of keeping a copy, so
 * each notifyDataSetChanged redraws from the activity's current state; the position serves as item
 * id.
 */
package com.lorvalin.app.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.ExchangeTicket;
import com.lorvalin.app.util.ImageLoader;

/** The goods tickets of the ticket picker: shop, goods, validity; the chosen one is flagged. */
class ExchangeTicketAdapter extends BaseAdapter {

	private final GoodsExchangeSelectActivity activity;

	ExchangeTicketAdapter(GoodsExchangeSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.goodsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.goodsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and every field below, flag included, is set again, so nothing
		// from its earlier ticket stays.
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.item_exchange_ticket, parent, false);
		ExchangeTicket ticket = (ExchangeTicket) getItem(position);
		((TextView) view.findViewById(R.id.shop_name)).setText(ticket.shopName);
		((TextView) view.findViewById(R.id.goods_intro)).setText(ticket.intro);
		((TextView) view.findViewById(R.id.start_time)).setText("开始时间：" + ticket.startTime);
		((TextView) view.findViewById(R.id.end_time)).setText("结束时间：" + ticket.endTime);
		// Only the row whose position equals selectedIndex is flagged; with -1 none is.
		view.findViewById(R.id.flag_view).setVisibility(activity.selectedIndex == position ? View.VISIBLE : View.GONE);
		ImageLoader.display(ticket.imageUrl, (ImageView) view.findViewById(R.id.exchange_iv), -1);
		return view;
	}
}
