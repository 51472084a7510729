/*
 * Reads all messages for the current group and customer on its own thread and keeps the last type
 * × PAGE of them. The swap into the shared list and adapter happens on the handler's thread.
 */
package com.mitenia.menu;

import android.os.Handler;

import com.mitenia.activity.ChatActivity;

import java.util.List;

/**
 * 从消息库读出当前客服组与顾客的消息（最近 type 页，每页 PAGE 条），交给 handler 所在线程更新聊天列表；
 * autoOpen 时滚到最后一条。
 */
class ChatContentThread extends Thread {
	static final int PAGE = 20;
	private final Handler handler;
	private final int type;
	private final boolean autoOpen;

	ChatContentThread(Handler handler, int type, boolean autoOpen) {
		this.handler = handler;
		this.type = type;
		this.autoOpen = autoOpen;
	}

	@Override
	public void run() {
		List all = XNMethod.ndb.selectMsg(XNMethod.runXNInfoEntity.getSettingId(),
				XNMethod.runXNInfoEntity.getCustomerId(), null, null, 0, 1);
		// For example, type 2 with 55 messages keeps rows 15 to 54. With fewer than type × PAGE
		// messages, all are kept.
		final List shown = all.subList(Math.max(0, all.size() - type * PAGE), all.size());
		// The shared list and adapter are only touched inside the posted runnable, never on this
		// worker thread.
		handler.post(new Runnable() {
			public void run() {
				XNMethod.mDataList.clear();
				XNMethod.mDataList.addAll(shown);
				XNMethod.mAdapter.notifyDataSetChanged();
				// Scrolls only when asked and when the chat list view exists.
				if (autoOpen && ChatActivity.mListView != null) {
					ChatActivity.mListView.setSelection(ChatActivity.mListView.getCount() - 1);
				}
			}
		});
	}
}
