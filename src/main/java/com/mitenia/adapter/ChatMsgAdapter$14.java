/*
 * Long-press handler that shows the adapter's popup for this row, with isComMeg parsed to an int
 * and the row position.
 */
package com.mitenia.adapter;

import android.view.View;

import com.mitenia.bean.ChatMsgEntity;

class ChatMsgAdapter$14 implements View.OnLongClickListener {
	final ChatMsgAdapter adapter;
	private final ChatMsgEntity entity;
	private final int position;

	ChatMsgAdapter$14(ChatMsgAdapter paramChatMsgAdapter, ChatMsgEntity chatMsgEntity, int i) {
		this.adapter = paramChatMsgAdapter;
		entity = chatMsgEntity;
		position = i;
	}

	public boolean onLongClick(View paramView) {
		adapter.showPop(adapter.context, paramView, Integer.parseInt(entity.getIsComMeg()), position);

		// True consumes the long press, so the view does not also fire a click.
		return true;
	}
}
