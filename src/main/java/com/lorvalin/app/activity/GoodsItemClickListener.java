/*
 * Handles a tap in the picker list. The tapped position becomes the activity's selected index, and
 * the list redraws its mark. The position is then returned to the caller under
 * goodsSelectedIndexOutParam before the picker closes.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/** A tap on a ticket: it is marked and the picker returns its position. */
class GoodsItemClickListener implements AdapterView.OnItemClickListener {

	private final ExchangePickActivity activity;
	private final BaseAdapter adapter;

	GoodsItemClickListener(ExchangePickActivity activity, BaseAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = position;
		adapter.notifyDataSetChanged();
		// This is the adapter position, so the caller must index the same list order.
		activity.setResult(ExchangePickActivity.RESULT_OK, new Intent().putExtra("goodsSelectedIndexOutParam", position));
		activity.finish();
	}
}
