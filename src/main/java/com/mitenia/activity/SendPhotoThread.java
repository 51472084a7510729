/*
 * Runs the database insert of the activity's message entity on its own thread, so the caller does
 * not wait on storage.
 */
package com.mitenia.activity;

import com.mitenia.menu.XNMethod;

/** 把待上传图片的消息记入本地消息库，发送结果按其 msgid 更新 */
class SendPhotoThread extends Thread {
	private final ShowPhotoActivity activity;

	SendPhotoThread(ShowPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		XNMethod.ndb.addMsg(activity.entity);
	}
}
