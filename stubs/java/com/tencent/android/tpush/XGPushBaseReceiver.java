// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver: there is no push server, so a message
// arrives only as a broadcast a test sends with ACTION, while XGPushManager is registered. Extras:
// "type" (TEXT, SHOWED or CLICKED), "title", "content", "custom_content", "msg_id", "action_type",
// "activity".
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final int TEXT = 1;
    public static final int SHOWED = 2;
    public static final int CLICKED = 3;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts are dropped unless XGPushManager.registerPush has run and unregisterPush has
        // not followed it; the SDK's receiver gets its messages from the push service instead.
        if (!XGPushManager.registered) {
            return;
        }
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String customContent = intent.getStringExtra("custom_content");
        switch (intent.getIntExtra("type", 0)) {
            case TEXT:
                onTextMessage(context, new XGPushTextMessage(title, content, customContent));
                break;
            case SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msg_id", 0), title,
                        content, intent.getIntExtra("action_type", 0), intent.getStringExtra("activity")));
                break;
            case CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(customContent, intent.getLongExtra("action_type", 0)));
                break;
            default:
                break;
        }
    }

    /**
     * This stub never calls the register, unregister or tag callbacks, which the SDK delivers
     * after those requests.
     */
    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
