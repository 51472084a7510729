// Stand-in for the Umeng feedback SDK's Reply: one message of the feedback conversation, by the
// user unless it is a DevReply.
package com.umeng.fb.model;

import java.util.Date;

public class Reply {

    private final String content;
    private final long time;
    boolean synced;

    Reply(String content, long time) {
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return new Date(time);
    }
}
