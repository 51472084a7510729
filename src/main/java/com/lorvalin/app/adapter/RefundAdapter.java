/*
 * Draws a refund list flattened into typed rows. Type 0 is a shop header with the refund state's
 * label, and type 1 is a goods row filled by OrderListAdapter.bindGoods with the refund button
 * off. Type 2 or above is a total row whose "more" link appears while extra rows are held back.
 * The shop name and the "more" link carry their row position as a tag and send clicks to onClick,
 * which calls the single OnRefundActionListener.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.OrderRow;
import com.lorvalin.app.util.PriceFormatter;

/**
 * The rows of the refund list ({@link OrderRow}): the shop with the refund's state, the goods, and
 * the total with "more" while goods are held back. A tap on the shop opens it; "more" shows the
 * held goods; a tap on a goods or total row opens the refund (the list's item click).
 */
public class RefundAdapter extends BaseListAdapter<OrderRow> implements View.OnClickListener {

	public interface OnRefundActionListener {
		void openShop(String shopIdStr);

		void openRefundDetail(String refundNum);

		void updateRefundRows(int position, String refundNum);
	}

	private OnRefundActionListener listener;

	public RefundAdapter(Context context) {
		super(context);
	}

	public void setOnRefundActionListener(OnRefundActionListener listener) {
		this.listener = listener;
	}

	public void clear() {
		clearItems();
	}

	/**
	 * Also drops the listener, so taps after release reach no one.
	 */
	public void release() {
		items.clear();
		listener = null;
	}

	@Override
	public int getViewTypeCount() {
		// The three view types match the three layouts in getView; any row type above 2 is drawn
		// as a total row.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return Math.min(getItem(position).getRowType(), 2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderRow row = getItem(position);
		int[] layouts = { R.layout.item_order_store, R.layout.item_order_goods, R.layout.item_order_total };
		View view = convertView != null ? convertView
				: layoutInflater.inflate(layouts[getItemViewType(position)], parent, false);
		// The branches use the raw row type, so every type above 1 takes the total branch,
		// matching the capped view type.
		if (row.getRowType() == 0) {
			TextView shop = (TextView) view.findViewById(R.id.order_store_name);
			// A row without a store shows an empty shop name, and a tap on it passes an empty shop
			// id.
			shop.setText(row.getStore() == null ? "" : row.getStore().getStoreName());
			((TextView) view.findViewById(R.id.order_status)).setText(statusText(row.getLabel()));
			shop.setTag(position);
			shop.setOnClickListener(this);
		} else if (row.getRowType() == 1) {
			// Passing false keeps the goods' refund button hidden in this list.
			OrderListAdapter.bindGoods(context, view, row.getItem(), false);
		} else {
			((TextView) view.findViewById(R.id.order_total)).setText(context.getString(R.string.order_total,
					row.getCount(), PriceFormatter.format(row.getAmount())));
			TextView more = (TextView) view.findViewById(R.id.order_more);
			// For example, 2 held rows show "more" with 2 in its text, and none hides the link.
			more.setVisibility(row.getExtraRows().isEmpty() ? View.GONE : View.VISIBLE);
			more.setText(context.getString(R.string.order_more, row.getExtraRows().size()));
			more.setTag(position);
			more.setOnClickListener(this);
		}
		return view;
	}

	/**
	 * Maps a refund status to its label string id; any other status, including null, gets the
	 * applying label.
	 */
	static int statusText(String status) {
		if ("REFUNDCANCELED".equals(status)) {
			return R.string.refund_state_canceled;
		} else if ("REJECTED".equals(status)) {
			return R.string.refund_state_rejected;
		} else if ("ARBITRATE".equals(status)) {
			return R.string.refund_state_arbitrate;
		} else if ("UNRETURNED".equals(status)) {
			return R.string.refund_state_unreturned;
		} else if ("NOTTAKEOVER".equals(status)) {
			return R.string.refund_state_nottakeover;
		} else if ("REFUNDING".equals(status)) {
			return R.string.refund_state_refunding;
		} else if ("REFUNDED".equals(status)) {
			return R.string.refund_state_refunded;
		}
		return R.string.refund_state_applying;
	}

	@Override
	public void onClick(View v) {
		// Only the shop name and the "more" link are tagged and given this listener in getView, so
		// only those views reach here.
		int position = (Integer) v.getTag();
		OrderRow row = getItem(position);
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.order_store_name) {
			listener.openShop(row.getStore() == null ? "" : row.getStore().getId());
		} else {
			// Any click that does not come from the shop name comes from "more". It asks the
			// listener to expand the row at this position and passes the row's status as the
			// second argument.
			listener.updateRefundRows(position, row.getStatus());
		}
	}
}
