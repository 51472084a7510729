/*
 * Receives Tencent XG push callbacks. When a notification is shown, it is saved through
 * NotificationStore and mintent is broadcast so a listener can refresh. When a notification is
 * clicked, the JSON custom content is routed through NotificationRouter; empty or unparsable
 * content goes to the main screen via id 100. The register, unregister and tag callbacks only log
 * their result codes, and a pass-through text message is only logged together with its "key"
 * value.
 */
package com.lorvalin.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
	/**
	 * One action Intent per receiver instance, re-sent after every saved notification. A listener
	 * must register for this exact action string.
	 */
	private Intent mintent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	//通知展示回调
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		NotificationData n = new NotificationData();
		n.setMsgId(notifiShowedRlt.getMsgId());
		n.setTitle(notifiShowedRlt.getTitle());
		n.setContent(notifiShowedRlt.getContent());
		n.setActionType(notifiShowedRlt.getNotificationActionType());
		n.setActivity(notifiShowedRlt.getActivity());

		// The timestamp is the device's local time when the notification is shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(Calendar.getInstance().getTime());
		n.setUpdateTime(time);
		// The row is saved before the broadcast, so a listener reloading on the broadcast can
		// already see it.
		NotificationStore.getInstance(context).saveNotification(n);
		context.sendBroadcast(mintent);
	}

	//反注册回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	//标签设置回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);

	}

	//标签删除回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	//通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action type 0 is a click and 2 is a clear. Any other value leaves text empty, and an
		// empty string is logged.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击啦。。。。。
			// APP自己处理点击的相关动作
			text = "通知被打开 :" + message;
			String customContent = message.getCustomContent();
			// Null or empty custom content skips parsing and opens MainActivity through id 100.
			if (customContent != null && customContent.length() != 0) {
				handleCustomContent(context, customContent);
			} else {
				NotificationRouter.openTarget(context, 100, "", "");
			}
		} else if (message.getActionType() == 2L) {
			// 通知被清除啦。。。。
			text = "通知被清除 :" + message;
		}
		Log.d("TPushReceiver", text);
	}

	public void handleCustomContent(Context context, String customContent) {
		try {
			JSONObject json = new JSONObject(customContent);
			// "type" defaults to "100", so a payload without it opens MainActivity, while "key" is
			// required and its absence throws JSONException. For example, {"type":"3","key":"42"}
			// opens ShopActivity with shopIdStr "42" and title "". A non-numeric type throws
			// NumberFormatException.
			NotificationRouter.openTarget(context, Integer.parseInt(json.optString("type", "100")), json.getString("key"), json.optString("title", ""));
		} catch (Exception e) {
			// Any parse or lookup failure above ends here and opens MainActivity.
			NotificationRouter.openTarget(context, 100, "", "");
		}
	}

	//注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		String token = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		// The token stays "" unless errorCode is 0, so a failed registration logs an empty token.
		Log.d("信鸽token：", token);
		Log.d("TPushReceiver", text);
	}

	//消息透传回调
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {

		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// isNull is true both for an absent key and for an explicit JSON null, so only a
				// present, non-null value is logged. A parse failure prints the stack trace, and
				// the summary line is still logged.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d("TPushReceiver", "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("TPushReceiver", text);
	}
}
