/*
 * Logs a route submission's result with the message object. Any code other than 10 is logged as a
 * failure.
 */
package com.mitenia.menu;

import android.os.Handler;
import android.os.Message;

import com.mitenia.utils.XNLog;

/** 顾客轨迹提交的结果：10 为服务器应答，20 为失败 */
class GoodsRouteHandler extends Handler {

	GoodsRouteHandler(GoodsRouted owner) {
	}

	@Override
	public void handleMessage(Message msg) {
		XNLog.i("轨迹", (msg.what == 10 ? "已提交:" : "提交失败:") + msg.obj);
	}
}
