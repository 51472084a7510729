// Stand-in for the Umeng push SDK's PushAgent: there is no push server, so a message arrives only
// when a test hands one to deliver (while enabled) or a click to click; both go to the handlers
// the app set.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    private boolean enabled;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void onAppStart() {
    }

    public void deliver(Context context, UMessage msg) {
        if (enabled) {
            messageHandler.handleMessage(context, msg);
        }
    }

    public void click(Context context, UMessage msg) {
        clickHandler.handleMessage(context, msg);
    }
}
