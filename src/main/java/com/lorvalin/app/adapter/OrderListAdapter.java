/*
 * Draws an order list flattened into typed rows. Type 0 is the shop header with the status text, 1
 * is a goods row, 2 and 3 are the total with a "more" link, and 4 or above is the button bar whose
 * two texts come from the order status. Each clickable view is tagged with its row position and
 * routed to onClick. onClick looks the row up again and calls the action listener if one is set,
 * otherwise the callback. bindGoods and refundable are static so that OrderItemsAdapter, and
 * RefundAdapter for bindGoods, can reuse them.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.OrderBrief;
import com.lorvalin.app.bean.OrderItem;
import com.lorvalin.app.bean.OrderItem2;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.PriceFormatter;

/**
 * The rows of the order lists (an order's rows from {@link OrderItem}): the shop with the status, the goods, the
 * total (with the goods hidden behind "more"), and the two buttons whose actions depend on the status; a tap on a row
 * opens the order (the list's item click). The two list screens listen under different names (OrderItemActionListener,
 * {@link OrderItemCallback}).
 */
public class OrderListAdapter extends ListAdapterWrapper<OrderItem> implements View.OnClickListener {

	public interface OrderItemActionListener {
		void onShopClick(String shopId);

		void onOrderClick(String orderNum, String tradeId);

		/** The left button; orderNum is the order id (refunds), tradeId the order number. */
		void onStatusAction(String orderNum, String status, String tradeId, int position, int parentPosition);

		/** The right button; tradeId is the order number, or the goods ids to buy again. */
		void onPayAction(String status, String tradeId, int position, long expireTime, long remindTime, double amount);

		void replaceOrderItems(int position, String orderNum);

		void openRefundApplyForDetail(String detailId);
	}

	/**
	 * There are two listener slots for the two screens. When both are set, actionListener wins and
	 * callback is not called.
	 */
	private OrderItemActionListener actionListener;
	private OrderItemCallback callback;

	public OrderListAdapter(Context context) {
		super(context);
	}

	public void setActionListener(OrderItemActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setCallback(OrderItemCallback callback) {
		this.callback = callback;
	}

	@Override
	public int getViewTypeCount() {
		// The five view types, 0 to 4, match the five layout slots in getView, so the list only
		// recycles a view into a row that uses the same layout slot.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Types above 4 fold into 4, the button bar; for example, a row of type 7 uses
		// item_order_action and the default branch of getView.
		return Math.min(getItem(position).getType(), 4);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderItem item = getItem(position);
		// The array index is the view type; types 2 and 3 share the total layout.
		int[] layouts = { R.layout.item_order_store, R.layout.item_order_goods, R.layout.item_order_total,
				R.layout.item_order_total, R.layout.item_order_action };
		View view = convertView != null ? convertView
				: layoutInflater.inflate(layouts[getItemViewType(position)], parent, false);
		// The switch uses the raw type, so any type other than 0 to 3 falls to the button bar,
		// matching the cap in getItemViewType.
		switch (item.getType()) {
		case 0:
			((TextView) view.findViewById(R.id.order_store_name)).setText(item.getStore().getStoreName());
			((TextView) view.findViewById(R.id.order_status)).setText(statusText(item.getStatus()));
			// Only the store name is made clickable here; its tag lets onClick find this row.
			tag(view.findViewById(R.id.order_store_name), position);
			break;
		case 1:
			// Whether the refund button shows is decided inside bindGoods, from refundable and the
			// goods' own refund status.
			bindGoods(context, view, item.getProduct(), refundable(item.getStatus(), item.isWithin30Days()));
			tag(view.findViewById(R.id.goods_refund), position);
			break;
		case 2:
		case 3:
			((TextView) view.findViewById(R.id.order_total)).setText(context.getString(R.string.order_total,
					item.getCount(), PriceFormatter.format(item.getPrice())));
			TextView more = (TextView) view.findViewById(R.id.order_more);
			// The "more" link shows only while hidden goods remain in subItems, and its text
			// carries their count; for example, 3 hidden goods put 3 into order_more.
			more.setVisibility(item.getSubItems().isEmpty() ? View.GONE : View.VISIBLE);
			more.setText(context.getString(R.string.order_more, item.getSubItems().size()));
			tag(more, position);
			break;
		default:
			// buttons returns a string id for each side, or 0 for no button. A 0 side is hidden
			// and its text is left unset, since setText with id 0 would not find a resource.
			int[] buttons = buttons(item.getOrder().getStatus());
			TextView left = (TextView) view.findViewById(R.id.order_status_button);
			TextView right = (TextView) view.findViewById(R.id.order_primary_button);
			left.setVisibility(buttons[0] == 0 ? View.GONE : View.VISIBLE);
			right.setVisibility(buttons[1] == 0 ? View.GONE : View.VISIBLE);
			if (buttons[0] != 0) {
				left.setText(buttons[0]);
			}
			if (buttons[1] != 0) {
				right.setText(buttons[1]);
			}
			// Both buttons are tagged even when hidden; a view that is GONE takes no taps.
			tag(left, position);
			tag(right, position);
		}
		return view;
	}

	/** Fills a goods row (also the order detail's): picture, title, spec, price, count and the refund button. */
	static void bindGoods(Context context, View view, OrderItem2 goods, boolean refundable) {
		ImageLoader.display(goods.getImageUrl(), (ImageView) view.findViewById(R.id.goods_image),
				R.drawable.default_img_goods);
		((TextView) view.findViewById(R.id.goods_title)).setText(goods.getTitle());
		((TextView) view.findViewById(R.id.goods_spec)).setText(goods.getSpec());
		((TextView) view.findViewById(R.id.goods_price)).setText(PriceFormatter.format(goods.getPrice()));
		((TextView) view.findViewById(R.id.goods_count)).setText("x" + goods.getCount());
		// The refund button shows only when refundable is true and the goods has no refund yet,
		// meaning an empty refund status. getRefundStatus must not return null, because isEmpty is
		// called on it.
		view.findViewById(R.id.goods_refund).setVisibility(refundable && goods.getRefundStatus().isEmpty()
				? View.VISIBLE : View.GONE);
	}

	/** A received order's goods can be returned one by one within 30 days. */
	static boolean refundable(String status, boolean within30Days) {
		// For example, a RECEIVED order past 30 days gives false, and an UNRECEIVED order within
		// 30 days also gives false.
		return within30Days && ("RECEIVED".equals(status) || "FINISHED".equals(status));
	}

	/**
	 * The position tag is what onClick reads back, and the adapter itself handles the click of
	 * each tagged view.
	 */
	private void tag(View view, int position) {
		view.setTag(position);
		view.setOnClickListener(this);
	}

	/**
	 * Maps an order status to its label string id. Any status not listed, including null, gets the
	 * default label, because each comparison calls equals on the literal.
	 */
	static int statusText(String status) {
		if ("UNPAYED".equals(status)) {
			return R.string.dai_fu_kuan;
		} else if ("CANCELED".equals(status)) {
			return R.string.yiquxiao;
		} else if ("UNRECEIVED".equals(status)) {
			return R.string.dai_shou_huo;
		} else if ("RECEIVED".equals(status)) {
			return R.string.dai_pin_jia;
		} else if ("FINISHED".equals(status)) {
			return R.string.yiwancheng;
		} else if ("REFUND".equals(status)) {
			return R.string.tuihuotuikuan;
		} else if ("CLOSED".equals(status)) {
			return R.string.jiaoyiguanbi;
		}
		return R.string.dai_fa_huo;
	}

	/** The left and right button texts of a status (0: no button). */
	private static int[] buttons(String status) {
		// The statuses are the same as in statusText; any other status, including null, gets the
		// last pair.
		if ("UNPAYED".equals(status)) {
			return new int[] { R.string.lz_str_order_cancel, R.string.lz_str_order_pay_directory };
		} else if ("CANCELED".equals(status)) {
			return new int[] { R.string.lz_str_order_delete, R.string.lz_str_order_buy_re };
		} else if ("UNRECEIVED".equals(status)) {
			return new int[] { R.string.order_logistics, R.string.lz_str_confirm_receipt };
		} else if ("RECEIVED".equals(status)) {
			return new int[] { R.string.lz_str_tk, R.string.lz_str_go_comment };
		} else if ("FINISHED".equals(status)) {
			return new int[] { R.string.lz_str_order_delete, R.string.lz_str_order_buy_again };
		}
		return new int[] { R.string.lz_str_tk, R.string.lz_str_remind_ship };
	}

	@Override
	public void onClick(View v) {
		// The Integer tag comes from tag() in getView.
		int position = (Integer) v.getTag();
		OrderItem item = getItem(position);
		int id = v.getId();
		// The view id picks the action. Each branch prefers actionListener and falls back to
		// callback only when actionListener is null; when both are null, nothing happens.
		if (id == R.id.order_store_name) {
			String shopId = item.getStore().getId();
			if (actionListener != null) {
				actionListener.onShopClick(shopId);
			} else if (callback != null) {
				callback.openShop(shopId);
			}
		} else if (id == R.id.goods_refund) {
			String detailId = item.getProduct().getOrderDetailId();
			if (actionListener != null) {
				actionListener.openRefundApplyForDetail(detailId);
			} else if (callback != null) {
				callback.openTkByDetailId(detailId);
			}
		} else if (id == R.id.order_more) {
			if (actionListener != null) {
				actionListener.replaceOrderItems(position, item.getOrderNum());
			} else if (callback != null) {
				callback.updateOrderItems(position, item.getOrderNum());
			}
		} else if (id == R.id.order_status_button) {
			OrderBrief order = item.getOrder();
			if (actionListener != null) {
				// Both listeners get the same order id, status and order number, but
				// actionListener also gets the row position while callback gets 0 in that slot.
				actionListener.onStatusAction(order.getOrderId(), order.getStatus(), order.getOrderNum(), position, 0);
			} else if (callback != null) {
				callback.onStatusAction(order.getOrderId(), order.getStatus(), order.getOrderNum(), 0, 0);
			}
		} else if (id == R.id.order_primary_button) {
			OrderBrief order = item.getOrder();
			String status = order.getStatus();
			// For CANCELED and FINISHED the right button means "buy again", so tradeId carries the
			// comma-joined sku ids of this order's goods instead of the order number; for example,
			// skus 11 and 12 give "11,12".
			String tradeId = "CANCELED".equals(status) || "FINISHED".equals(status) ? goodsIds(order.getOrderNum())
					: order.getOrderNum();
			if (actionListener != null) {
				// The row position goes in the third argument, the slot named extra in
				// OrderItemCallback.
				actionListener.onPayAction(status, tradeId, position, order.getRemainPayTime(),
						order.getRemainReceiveTime(), item.getPrice());
			} else if (callback != null) {
				callback.onPrimaryAction(status, tradeId, position, order.getRemainPayTime(),
						order.getRemainReceiveTime(), item.getPrice());
			}
		}
	}

	/** The goods ids of an order's rows (shown and hidden), comma-joined, to buy them again. */
	private String goodsIds(String orderNum) {
		// Walks every row of the list and collects goods for the matching order number. Type 1
		// rows add their product's sku directly, and type 3 rows add the skus of their hidden
		// subItems. orderNum must not be null, since equals is called on it.
		StringBuilder ids = new StringBuilder();
		for (OrderItem row : items) {
			if (orderNum.equals(row.getOrderNum()) && row.getType() == 3) {
				for (OrderItem hidden : row.getSubItems()) {
					ids.append(',').append(hidden.getProduct().getSkuId());
				}
			} else if (orderNum.equals(row.getOrderNum()) && row.getType() == 1) {
				ids.append(',').append(row.getProduct().getSkuId());
			}
		}
		// Each id is appended after a comma, and the first comma is dropped here. For example,
		// ",11,12" becomes "11,12", and an order with no goods gives "".
		return ids.length() > 0 ? ids.substring(1) : "";
	}
}
