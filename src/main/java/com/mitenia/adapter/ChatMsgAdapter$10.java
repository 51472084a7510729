/*
 * Opens the image viewer activity when a chat image is clicked. It passes the entity's extension,
 * its source URL and a local path under "locationurl", and uses the adapter's context to start the
 * activity.
 */
package com.mitenia.adapter;

import android.content.Intent;
import android.view.View;

import com.mitenia.activity.XNDialogImageActivity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.utils.XNLog;

class ChatMsgAdapter$10 implements android.view.View.OnClickListener {
	final ChatMsgAdapter adapter;
	private final ChatMsgEntity entity;

	ChatMsgAdapter$10(ChatMsgAdapter paramChatMsgAdapter, ChatMsgEntity chatMsgEntity) {
		adapter = paramChatMsgAdapter;
		entity = chatMsgEntity;
	}

	public void onClick(View paramView) {
		XNLog.i("点击", "图片2");
		Intent localIntent = new Intent(adapter.context, XNDialogImageActivity.class);
		localIntent.putExtra("extension", entity.getExtension());
		localIntent.putExtra("url", entity.getSourceurl());
		try {
			// A null local file passes this test because "".equals(null) is false, so null is put
			// as the extra. Only an empty string falls through to "22".
			if (!"".equals(entity.getLocalfile())) {
				String str = entity.getLocalfile();
				localIntent.putExtra("locationurl", str);
			} else {
				localIntent.putExtra("locationurl", "22");
			}
		} catch (Exception localException) {
			localIntent.putExtra("locationurl", "22");
		}

		this.adapter.context.startActivity(localIntent);

	}
}
