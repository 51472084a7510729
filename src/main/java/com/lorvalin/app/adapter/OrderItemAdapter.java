/*
 * Adapts OrderItemsAdapter's goods list to an OrderItemListener. setOrderItemListener wraps the
 * listener in an OnOrderItemActionListener that forwards shop, goods-detail and refund taps under
 * the listener's own names. The other three callbacks do nothing.
 */
package com.lorvalin.app.adapter;

import android.content.Context;

/** {@link OrderItemsAdapter} for the detail screen of another version, which listens as an {@link OrderItemListener}. */
public class OrderItemAdapter extends OrderItemsAdapter {

	public OrderItemAdapter(Context context) {
		super(context);
	}

	/**
	 * Each call replaces any earlier action listener. The given listener must not be null, since
	 * the forwarding calls use it without a check.
	 */
	public void setOrderItemListener(final OrderItemListener listener) {
		setActionListener(new OnOrderItemActionListener() {
			@Override
			public void openShop(String id) {
				listener.openShop(id);
			}

			@Override
			public void onOrderAction(String orderNum, String orderId, String orderDetailId, int orderStatus, int action) {
			}

			@Override
			public void onStatsEvent(String orderId, String itemId, int count, long remainPayTime,
					long remainReceiveTime, double itemUnitPrice) {
			}

			@Override
			public void onBatchEvent(int order, String orderNum) {
			}

			@Override
			public void openGoodDetail(String shopId, String itemId) {
				listener.openGoodsDetail(shopId, itemId);
			}

			@Override
			public void applyRefund(String orderDetailId) {
				listener.openRefundById(orderDetailId);
			}
		});
	}
}
