package com.mitenia.xnbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.UserInfo;
import com.mitenia.menu.XNMethod;
import com.mitenia.utils.XNUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 向 T2D 服务器询问客服组（settingid）里可接待的客服：status 1、2 为在线（userid 为该客服），其他为不在线。
 */
public class LoginT2D {
	/**
	 * Agent id from the last T2D reply, or null when that reply had no userid. LoginTChat sends it
	 * as csid, and so does XNSendMsg.
	 */
	public static String userid = null;
	/**
	 * Stays -1 until a reply parses. Only 1 and 2 count as an agent online.
	 */
	public static int status = -1;
	private static LoginT2D loginT2D = null;

	public static LoginT2D getInstance() {
		if (loginT2D == null) {
			loginT2D = new LoginT2D();
		}
		return loginT2D;
	}

	public void loginT2D(Context context, UserInfo userInfo) {
		// With no T2D address or no user, nothing is sent and every flag keeps its previous value.
		if (XNUtils.t2dserver2 == null || userInfo == null) {
			return;
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("siteid", XNMethod.runXNInfoEntity.getSiteId()));
		params.add(new BasicNameValuePair("settingid", userInfo.getSettingid()));
		params.add(new BasicNameValuePair("uid", userInfo.getUid()));
		params.add(new BasicNameValuePair("uname", userInfo.getUsername()));
		params.add(new BasicNameValuePair("cid", userInfo.getCid()));
		// The pool thread posts the reply here. The main looper lets the ChatActivity calls touch
		// the UI.
		Handler reply = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ListAllServers servers = ListAllServers.getInstance();
				try {
					// A failed request arrives as what 20 with the error text, which is not JSON.
					// That, like a reply without "status", ends in the catch branch.
					JSONObject json = new JSONObject(String.valueOf(msg.obj));
					status = json.getInt("status");
					userid = json.optString("userid", null);
					// The server answered, even when no agent is online.
					servers.connectT2D = true;
					servers.getCSavailable = status == 1 || status == 2;
					LoginTChat.connectables = servers.getCSavailable;
					// Tip 1 means an agent is online, 3 means none is, and 2 means no usable
					// answer.
					ChatActivity.showTip(true, servers.getCSavailable ? 1 : 3);
				} catch (Exception e) {
					servers.connectT2D = false;
					ChatActivity.changeCometlight(1);
					ChatActivity.showTip(true, 2);
				}
			}
		};
		XNHttpClient.getInstance().addTaskpost(new XNRunnable(reply), XNUtils.t2dserver2, reply, params);
	}
}
