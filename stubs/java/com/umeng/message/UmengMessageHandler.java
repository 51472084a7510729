// Stand-in for the Umeng push SDK's UmengMessageHandler: a message handed to PushAgent.deliver
// comes here; a custom one goes to dealWithCustomMessage, any other is posted as a notification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.a.a_2;

public class UmengMessageHandler {

    private static int nextId;

    public void handleMessage(Context context, a_2 msg) {
        if (msg.n != null) {
            dealWithCustomMessage(context, msg);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(++nextId, getNotification(context, msg));
    }

    public void dealWithCustomMessage(Context context, a_2 msg) {
    }

    public Notification getNotification(Context context, a_2 msg) {
        return new Notification.Builder(context).setSmallIcon(getSmallIconId(context, msg))
                .setLargeIcon(getLargeIcon(context, msg)).setContentTitle(msg.g).setContentText(msg.h)
                .setTicker(msg.f).setAutoCancel(true).build();
    }

    public Bitmap getLargeIcon(Context context, a_2 msg) {
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
    }

    public int getSmallIconId(Context context, a_2 msg) {
        return context.getApplicationInfo().icon;
    }
}
