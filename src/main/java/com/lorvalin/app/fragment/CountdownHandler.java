package com.lorvalin.app.fragment;

import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.lorvalin.app.bean.CartEntry;
import com.lorvalin.app.bean.CartItem;

/**
 * The cart's one-second tick (message 1000) for goods on a time-limited sale: each tick takes a second off their
 * time left and shows it on their row if the row is on screen. When a sale runs out the cart is loaded again,
 * else the next tick is sent.
 */
class CountdownHandler extends android.os.Handler {

	private final CartFragment fragment;

	CountdownHandler(CartFragment fragment) {
		// Bound to the main looper, since each tick updates list rows.
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other message, a cart with no time-limited goods, or a detached fragment ends the
		// ticking.
		if (msg.what != 1000 || fragment.limitedItems == null || fragment.getActivity() == null) {
			return;
		}
		ListView listView = fragment.refreshListView.getRefreshableView();
		boolean ended = false;
		for (CartEntry entry : fragment.limitedItems) {
			CartItem item = entry.getItem();
			item.setTime(item.getTime() - 1000);
			// Less than one second left counts as ended; 900 ms left after the tick ends the sale.
			ended |= item.getTime() < 1000;
			// Rows off screen have no child at this index, so getChildAt gives null for them.
			int child = entry.getPosition() + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
			fragment.cartAdapter.setTimeText(listView.getChildAt(child), item);
		}
		// The reload takes over; no next tick is sent from here.
		if (ended) {
			fragment.loadCart();
		} else {
			sendEmptyMessageDelayed(1000, 1000);
		}
	}
}
