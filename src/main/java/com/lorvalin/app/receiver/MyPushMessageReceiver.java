/*
 * Receives push-library callbacks. Bind and unbind results and pass-through messages are only
 * written to the debug log, while a tapped notification is logged and answered with a long toast.
 * No state is kept between callbacks.
 */
package com.lorvalin.app.receiver;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.lorvalin.app.R;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	
	/**
	 * 通知点击事件
	 */
	@Override
	public final void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		Log.d("MyPushMessageReceiver", "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString);
		// The toast shows only the app_name string; title, description and custom content go no
		// further than the log line.
		Toast.makeText(context, R.string.app_name, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onMessage(String message, String customContentString) {
		Log.d("MyPushMessageReceiver", "onMessage  message = " + message + " customContentString = " + customContentString);
	}

	@Override
	public final void onBind(int errorCode, String appid, String userId,
			String channelId, String requestId) {
		Log.d("MyPushMessageReceiver", "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId);
	}

	@Override
	public final void onUnbind(int errorCode, String requestId) {
		Log.d("MyPushMessageReceiver", "onUnbind errorCode=" + errorCode + " requestId = " + requestId);
	}
	
}
