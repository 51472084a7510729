package com.lorvalin.app.adapter;

/** The order detail's goods actions under the names of the detail screen of another version (see OrderItemAdapter). */
public interface OrderItemListener {

	void openShop(String shopId);

	void onPriceUpdate(String itemId, String skuId, int price, long activityId, long activityType, double realPrice);

	void onStatusChanged(int id, String message);

	void openGoodsDetail(String shopId, String goodsId);

	void onSelectionChanged(String itemId, String skuId, String groupId, int indexGroup, int indexChild);

	/**
	 * OrderItemAdapter passes an order detail id here.
	 */
	void openRefundById(String orderId);
}
