package com.lorvalin.app.fragment;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.net.api.ApiClient;

/**
 * The confirmed action of an order's dialog: 1 cancel, 2 delete, 3 confirm receipt (with the order number), 4 put
 * the goods (their ids) in the cart again; the answer comes as request 3 to 6.
 */
class ConfirmActionListener implements View.OnClickListener {

	/**
	 * Indexed by actionCode - 1, so actionCode must be 1 to 4; any other value throws.
	 */
	private static final String[] PATHS = { "order/cancel", "order/delete", "order/confirm", "order/buyAgain" };

	private final OrderFragment fragment;
	private final ConfirmDialog dialog;
	private final String tradeNum;
	private final int actionCode;

	ConfirmActionListener(OrderFragment fragment, ConfirmDialog dialog, String tradeNum, int actionCode) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.tradeNum = tradeNum;
		this.actionCode = actionCode;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		fragment.showLoading();
		RequestParams params = new RequestParams();
		// For action 4, tradeNum carries the goods' SKU ids, not an order number.
		params.put(actionCode == 4 ? "skuIds" : "orderNum", tradeNum);
		// The request action is actionCode + 2: cancel answers as 3, buy again as 6.
		ApiClient.request(PATHS[actionCode - 1], params, true, actionCode + 2, fragment);
	}
}
