// Stand-in for the Umeng feedback SDK's DevReply: a reply from the app's staff; one arrives only
// when a test hands it to Conversation.addDevReply.
package com.umeng.fb.model;

public class DevReply extends Reply {

    DevReply(String content, long time) {
        super(content, time);
    }

    private DevReply(String content, String appKey, String userId, String feedbackId, String userName) {
        this(content, System.currentTimeMillis());
    }
}
