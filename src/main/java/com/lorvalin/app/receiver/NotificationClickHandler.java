/*
 * Funnels each overridden Umeng click action (launch app, open activity, open URL, custom action,
 * auto update) into handleClickMessage. That method reads "type", "key" and "title" from the
 * message extras and passes them to NotificationRouter; dismissal is overridden to do nothing.
 */
package com.lorvalin.app.receiver;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class NotificationClickHandler extends UmengNotificationClickHandler {

    /**
     * The body is empty, so a dismissed notification triggers no action here.
     */
    @Override
    public void dismissNotification(Context context, UMessage msg) {
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        handleClickMessage(context, msg);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        handleClickMessage(context, msg);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        handleClickMessage(context, msg);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        handleClickMessage(context, msg);
    }

    @Override
    public void autoUpdate(Context context, UMessage msg) {
        handleClickMessage(context, msg);
    }

    public void handleClickMessage(Context context, UMessage msg) {
        try {
            // "type" must be a decimal string such as "3". A missing type makes parseInt throw,
            // and a null extra map throws as well; both land in the catch. A missing key gives a
            // null target, and a missing title gives "".
            NotificationRouter.openTarget(context, Integer.parseInt(msg.extra.get("type")), msg.extra.get("key"), msg.extra.containsKey("title") ? msg.extra.get("title") : "");
        } catch (Exception e) {
            // The fallback id 100 matches no case in NotificationRouter, so it opens MainActivity.
            NotificationRouter.openTarget(context, 100, "", "");
        }
    }
}
