// Stand-in for the Umeng push SDK's UmengMessageHandler: a message handed to PushAgent.deliver
// comes here; a custom one goes to dealWithCustomMessage, any other is posted as a notification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

/**
 * A non-custom message is posted under an id from a counter that all handlers share, counting up
 * from 1. The app's icon serves as both small and large icon.
 */
public class UmengMessageHandler {

    private static int nextId;

    public void handleMessage(Context context, UMessage msg) {
        if (msg.custom != null) {
            dealWithCustomMessage(context, msg);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(++nextId, getNotification(context, msg));
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context).setSmallIcon(getSmallIconId(context, msg))
                .setLargeIcon(getLargeIcon(context, msg)).setContentTitle(msg.title).setContentText(msg.text)
                .setTicker(msg.ticker).setAutoCancel(true).build();
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }
}
