package com.lorvalin.app.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lorvalin.app.bean.OrderRow;

/** A tap on a goods or total row of the refund list opens that refund (the row's status is its refund number). */
class OrderItemClickListener implements AdapterView.OnItemClickListener {

	private final OrderTuiKuanFragment fragment;

	OrderItemClickListener(OrderTuiKuanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition takes the list's header rows into account, so the row matches the
		// tapped position.
		Object row = parent.getItemAtPosition(position);
		// Rows of type 0, and rows with an empty status, open nothing.
		if (row instanceof OrderRow && ((OrderRow) row).getRowType() != 0
				&& !TextUtils.isEmpty(((OrderRow) row).getStatus())) {
			fragment.openRefundDetail(((OrderRow) row).getStatus());
		}
	}
}
