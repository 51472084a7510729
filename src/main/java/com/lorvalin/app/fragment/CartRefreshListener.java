package com.lorvalin.app.fragment;

import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;

/** Pulling the cart list down reloads the cart; the list loads no more pages. */
class CartRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final CartFragment fragment;

	CartRefreshListener(CartFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Left empty because the cart list has no further pages to load, so a pull up does nothing.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.loadCart();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
