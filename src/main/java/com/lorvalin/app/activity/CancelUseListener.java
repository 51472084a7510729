/*
 * Ends the exchange picker with RESULT_OK and index -1 under "goodsSelectedIndexOutParam", so the
 * caller gets a success result naming no ticket.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.view.View;

/** "Do not use": the ticket picker returns no ticket (-1). */
class CancelUseListener implements View.OnClickListener {

	private final ExchangePickActivity activity;

	CancelUseListener(ExchangePickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Uses RESULT_OK so the extra is read; -1 matches no row position.
		activity.setResult(ExchangePickActivity.RESULT_OK, new Intent().putExtra("goodsSelectedIndexOutParam", -1));
		activity.finish();
	}
}
