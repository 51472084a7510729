/*
 * Touch handler on a chat image that opens the image viewer when a press is released within one
 * second of going down. The timestamps live in the adapter's start and end fields, shared with the
 * other image touch listeners.
 */
package com.mitenia.adapter;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.mitenia.activity.XNDialogImageActivity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.utils.XNLog;

class ChatMsgAdapter$20 implements View.OnTouchListener {
	final ChatMsgAdapter adapter;
	private final ChatMsgEntity entity;

	ChatMsgAdapter$20(ChatMsgAdapter paramChatMsgAdapter, ChatMsgEntity chatMsgEntity) {
		adapter = paramChatMsgAdapter;
		entity = chatMsgEntity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			adapter.start = System.currentTimeMillis();
			break;
		// 手指离开屏幕
		case MotionEvent.ACTION_UP:
			adapter.end = System.currentTimeMillis();
			// Example: a down at 0 ms and an up at 700 ms opens the viewer, while an up at 1200 ms
			// leaves it closed.
			if (adapter.end - adapter.start < 1000) {
				XNLog.i("点击", "图片4");
				Intent localIntent = new Intent(adapter.context, XNDialogImageActivity.class);
				localIntent.putExtra("extension", entity.getExtension());
				localIntent.putExtra("url", entity.getSourceurl());
				try {
					// A null local file is passed as is, since only an exact empty string selects
					// "22".
					if (!"".equals(entity.getLocalfile())) {
						String str = entity.getLocalfile();
						localIntent.putExtra("locationurl", str);
					} else {
						localIntent.putExtra("locationurl", "22");
					}
				} catch (Exception localException) {
					localIntent.putExtra("locationurl", "22");
				}

				adapter.context.startActivity(localIntent);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so click and long-click listeners on the
		// view still receive it.
		return false;
	}
}
