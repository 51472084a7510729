/*
 * Records shop events by writing them to the debug log while the partner switch reads "true". Each
 * public entry turns its arguments into one detail string and passes it, with the event code, to
 * track. Track checks the switch on every call, so a change to the switch takes effect at once.
 * Nothing is logged until getInstance has created the singleton, and remove is the one entry that
 * logs whatever the switch says.
 */
package com.lorvalin.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorvalin.app.LiziApplication;

import java.util.List;

/**
 * Shop event tracking for the advertising partner: first start (2967), register (2853), add to cart
 * (2854), order (3318) and payment (2681). Events are tracked while the partner switch
 * ("pinyouSwitch") is on.
 */
public class CartManager {

	/**
	 * Lets callers write CartManager.CartItem for the shared goods line type.
	 */
	public static class CartItem extends com.lorvalin.app.util.CartItem {
	}

	private static final String TAG = "CartManager";
	private static CartManager instance;

	/** Starts tracking; the application does this at start. */
	public static synchronized CartManager getInstance() {
		// The class lock makes the lazy creation yield a single instance even across threads.
		if (instance == null) {
			instance = new CartManager();
		}
		return instance;
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static boolean isEnabled() {
		// A null switch value, or any value other than "true", counts as off.
		return isInitialized() && "true".equals(LiziApplication.getInstance().getPinyouSwitch());
	}

	public static boolean isAvailable() {
		return isEnabled();
	}

	/**
	 * The context and immediate arguments play no part; the call goes straight to track.
	 */
	public void request(Context context, int event, String data, boolean immediate) {
		track(event, data);
	}

	public void notifyEvent(Context context, int event, String data) {
		track(event, data);
	}

	public void report(List<? extends com.lorvalin.app.util.CartItem> items, int event, String source) {
		track(event, describe(items) + " from " + source);
	}

	public void report(List<? extends com.lorvalin.app.util.CartItem> items, int event, String orderNum, String total) {
		track(event, orderNum + " " + describe(items) + " total " + total);
	}

	public void submit(List<? extends com.lorvalin.app.util.CartItem> items, int event, String source) {
		report(items, event, source);
	}

	public void add(List<? extends com.lorvalin.app.util.CartItem> items, int event, String price) {
		track(event, describe(items) + " price " + price);
	}

	/**
	 * This is logged whether or not tracking is enabled.
	 */
	public void remove(String itemId) {
		Log.d(TAG, "removed " + itemId);
	}

	public void recordOrder(Context context, int event, String orderNums, String payMoney) {
		track(event, orderNums + " paid " + payMoney);
	}

	/**
	 * Each item becomes key, "x", count: items with id "a" count 2 and itemId "b" count 1 give
	 * "ax2 bx1". A null list gives an empty string.
	 */
	private static String describe(List<? extends com.lorvalin.app.util.CartItem> items) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (com.lorvalin.app.util.CartItem item : items) {
				sb.append(item.key()).append('x').append(item.count).append(' ');
			}
		}
		return sb.toString().trim();
	}

	private void track(int event, String detail) {
		if (isEnabled()) {
			// An empty detail logs the bare event code, for example "2854".
			Log.d(TAG, event + (TextUtils.isEmpty(detail) ? "" : " " + detail));
		}
	}
}
