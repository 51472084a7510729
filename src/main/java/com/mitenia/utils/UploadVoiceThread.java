package com.mitenia.utils;

import com.mitenia.menu.XNMethod;

/** 把待上传语音的消息记入本地消息库，发送结果按其 msgid 更新 */
class UploadVoiceThread extends Thread {
	private final UploadVoice upload;

	UploadVoiceThread(UploadVoice upload) {
		this.upload = upload;
	}

	@Override
	public void run() {
		// Stores upload.entity as it is; its msgid is the key for later updates.
		XNMethod.ndb.addMsg(upload.entity);
	}
}
