/*
 * Shows an order's goods rows, each filled by OrderListAdapter.bindGoods, and turns taps into
 * calls on one OnOrderItemActionListener. getView tags the row and its refund button with the row
 * position and makes this adapter their click listener. onClick reads the tag back and looks up
 * the item. It calls applyRefund for the refund button and openGoodDetail for any other part of
 * the row.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.OrderItem;

/** The goods of an order's detail: a tap opens the goods; a received goods within 30 days offers its refund. */
public class OrderItemsAdapter extends BaseListAdapter<OrderItem> implements View.OnClickListener {

	public interface OnOrderItemActionListener {
		void openShop(String id);

		void onOrderAction(String orderNum, String orderId, String orderDetailId, int orderStatus, int action);

		void onStatsEvent(String orderId, String itemId, int count, long remainPayTime, long remainReceiveTime,
				double itemUnitPrice);

		void onBatchEvent(int order, String orderNum);

		void openGoodDetail(String shopId, String itemId);

		void applyRefund(String orderDetailId);
	}

	private OnOrderItemActionListener actionListener;

	public OrderItemsAdapter(Context context) {
		super(context);
	}

	public void setActionListener(OnOrderItemActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is refilled and re-tagged on each bind, so its tags hold the position it
		// now shows.
		View view = convertView != null ? convertView : layoutInflater.inflate(R.layout.item_order_goods, parent, false);
		OrderItem item = getItem(position);
		OrderListAdapter.bindGoods(context, view, item.getProduct(),
				OrderListAdapter.refundable(item.getStatus(), item.isWithin30Days()));
		view.setTag(position);
		view.setOnClickListener(this);
		View refund = view.findViewById(R.id.goods_refund);
		refund.setTag(position);
		refund.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped while no listener is set.
		if (actionListener == null) {
			return;
		}
		OrderItem item = getItem((Integer) v.getTag());
		if (v.getId() == R.id.goods_refund) {
			actionListener.applyRefund(item.getProduct().getOrderDetailId());
		} else {
			// Only the goods' item id is passed on; the shop id argument is an empty string.
			actionListener.openGoodDetail("", item.getProduct().getItemId());
		}
	}
}
