package com.lorvalin.app.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Any message to the order list reloads it from the first page. */
class OrderFragmentHandler extends Handler {

	private final OrderFragment fragment;

	OrderFragmentHandler(OrderFragment fragment) {
		// Bound to the main looper, so the refresh runs on the UI thread from any sender.
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message's content is ignored; every message refreshes.
		fragment.refresh();
	}
}
