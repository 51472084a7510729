package com.lorvalin.app.adapter;

/** The order list's actions, for the list screen of the tabbed "my orders" (see {@link OrderListAdapter}). */
public interface OrderItemCallback {

	void openShop(String shopId);

	void onOrderNumSelected(String orderNum, String tradeNum);

	/** The left button of an order: cancel, delete, refund or logistics by the status (tradeNum is the order id). */
	void onStatusAction(String tradeNum, String statusName, String statusDesc, int actionCode, int variations);

	/** The right button of an order: pay, remind, confirm receipt, comment or buy again by the status. */
	void onPrimaryAction(String statusName, String tradeNum, int extra, long UnpayMins, long eachLeftDay,
			double earliestReveiveday);

	/**
	 * Asked by "more": orderPosition is the total row's list position and orderId the order number
	 * whose hidden goods to show.
	 */
	void updateOrderItems(int orderPosition, String orderId);

	/**
	 * Called by a goods row's refund button with its order detail id.
	 */
	void openTkByDetailId(String detailId);
}
