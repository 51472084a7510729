/*
 * Handles Umeng push messages in two ways. A custom message is not processed inline: it is wrapped
 * in a TrackClickTask and posted to a Handler, which records the click and then forwards the
 * payload. A displayed notification with builder_id 1 is drawn from a custom RemoteViews layout
 * holding the title, text and both icons. Every other builder_id falls back to the library's
 * default notification.
 */
package com.lorvalin.app.receiver;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lorvalin.app.R;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class CustomMessageHandler extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
        // A no-argument Handler binds to the calling thread's Looper, so the task runs later on
        // that same thread; a thread without a Looper throws here.
        new Handler().post(new TrackClickTask(this, context, msg));
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        Notification notification;
        // Only builder_id 1 gets the custom layout. Any other value, including 0, reaches the
        // default branch.
        switch (msg.builder_id) {
            case 1:
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_view);
                myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                builder.setContent(myNotificationView);
                builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true);
                builder.setSmallIcon(getSmallIconId(context, msg));

                notification = builder.getNotification();

                // The same RemoteViews is also written straight onto the built Notification's
                // contentView field, so the result carries the custom layout whatever the builder
                // did with setContent.
                notification.contentView = myNotificationView;

                break;

            default:
                notification = super.getNotification(context, msg);
                break;
        }

        return notification;
    }

}
