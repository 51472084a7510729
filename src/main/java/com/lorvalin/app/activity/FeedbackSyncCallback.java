package com.lorvalin.app.activity;

import com.umeng.fb.SyncListener;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/** Shows the conversation again once it is synced: the user's replies sent, the staff's received. */
final class FeedbackSyncCallback implements SyncListener {

	final FeedBackActivity activity;

	FeedbackSyncCallback(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveDevReply(List<DevReply> replies) {
		// Either direction only redraws the list; the replies passed in are not used here.
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onSendUserReply(List<Reply> replies) {
		activity.adapter.notifyDataSetChanged();
	}
}
