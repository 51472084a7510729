// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: a click handed to
// PushAgent.click comes to handleMessage, which dismisses the notification and opens the app.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.a.a_2;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, a_2 msg) {
        dismissNotification(context, msg);
        launchApp(context, msg);
    }

    public void dismissNotification(Context context, a_2 msg) {
    }

    public void launchApp(Context context, a_2 msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void openActivity(Context context, a_2 msg) {
    }

    public void openUrl(Context context, a_2 msg) {
    }

    public void dealWithCustomAction(Context context, a_2 msg) {
    }

    public void autoUpdate(Context context, a_2 msg) {
    }
}
