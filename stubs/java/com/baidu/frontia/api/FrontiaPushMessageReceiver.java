// Stand-in for the Baidu push SDK's FrontiaPushMessageReceiver: there is no push server, so a
// message arrives only as a broadcast a test sends with ACTION. Extras: "type" (MESSAGE or
// NOTIFICATION_CLICKED), "title", "description", "message", "custom_content".
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.baidu.android.pushservice.action.MESSAGE";
    public static final int MESSAGE = 1;
    public static final int NOTIFICATION_CLICKED = 2;

    /**
     * onBind and onUnbind are never called here; the real receiver reports bind results through
     * them.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String customContent = intent.getStringExtra("custom_content");
        switch (intent.getIntExtra("type", 0)) {
            case MESSAGE:
                onMessage(intent.getStringExtra("message"), customContent);
                break;
            case NOTIFICATION_CLICKED:
                onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), customContent);
                break;
            default:
                break;
        }
    }

    /** Notification clicked. */
    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    /** Pass-through message. */
    public abstract void onMessage(String message, String customContentString);

    /** Bind result. */
    public abstract void onBind(int errorCode, String appid, String userId, String channelId, String requestId);

    /** Unbind result. */
    public abstract void onUnbind(int errorCode, String requestId);
}
