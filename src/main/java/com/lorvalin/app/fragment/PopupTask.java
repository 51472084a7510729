package com.lorvalin.app.fragment;

/**
 * The goods of the running flash-sale round and the ms it has left (seckill/goods, action 5): the
 * task the tab posts again when that answer fails, and when the round's countdown runs out.
 */
class PopupTask extends SixtyRequestTask {

	PopupTask(SixtySecondFragment fragment) {
		// Action 5 routes the answer; the request carries no params.
		super(fragment, "seckill/goods", 5);
	}
}
