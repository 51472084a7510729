/*
 * Long-press handler for a message row that opens the adapter's popup, passing the entity's
 * isComMeg value parsed as an int and the row position.
 */
package com.mitenia.adapter;

import android.view.View;

import com.mitenia.bean.ChatMsgEntity;

class ChatMsgAdapter$12 implements View.OnLongClickListener {
	final ChatMsgAdapter adapter;
	private final ChatMsgEntity entity;
	private final int position;

	ChatMsgAdapter$12(ChatMsgAdapter paramChatMsgAdapter, ChatMsgEntity chatMsgEntity, int i) {
		adapter = paramChatMsgAdapter;
		entity = chatMsgEntity;
		position = i;
	}

	public boolean onLongClick(View paramView) {
		this.adapter.showPop(this.adapter.context, paramView, Integer.parseInt(entity.getIsComMeg()), this.position);

		// Returning true consumes the long press, so no click is delivered after it.
		return true;
	}
}
