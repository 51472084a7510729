// Stand-in for the Umeng feedback SDK's sync callback: what a Conversation.sync sent and received.
package com.umeng.fb;

import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onReceiveDevReply(List<DevReply> replies);

    void onSendUserReply(List<Reply> replies);
}
