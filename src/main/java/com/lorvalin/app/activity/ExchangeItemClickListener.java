/*
 * A tap stores the position in the activity's selectedIndex, redraws the list so the adapter moves
 * the flag, then ends the picker with RESULT_OK and that position.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A tap on a ticket: it is marked and the picker returns its position. */
class ExchangeItemClickListener implements AdapterView.OnItemClickListener {

	private final GoodsExchangeSelectActivity activity;
	private final ExchangeTicketAdapter adapter;

	ExchangeItemClickListener(GoodsExchangeSelectActivity activity, ExchangeTicketAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = position;
		adapter.notifyDataSetChanged();
		// Same extra key as the "do not use" button, where -1 means no ticket, so any value 0 or
		// above names a ticket.
		activity.setResult(GoodsExchangeSelectActivity.RESULT_OK,
				new Intent().putExtra("goodsSelectedIndexOutParam", position));
		activity.finish();
	}
}
