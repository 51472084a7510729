package com.lorvalin.app.activity;

import com.umeng.fb.SyncListener;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/** The start-time feedback sync: replies stay in the conversation until the feedback screen shows them. */
class SplashFeedbackListener implements SyncListener {

	SplashFeedbackListener(LiziSplash splash) {
	}

	/**
	 * Left empty on purpose: replies are not shown at start; the feedback screen reads them from
	 * the conversation.
	 */
	@Override
	public void onReceiveDevReply(List<DevReply> replies) {
	}

	@Override
	public void onSendUserReply(List<Reply> replies) {
	}
}
