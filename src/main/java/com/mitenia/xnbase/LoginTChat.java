package com.mitenia.xnbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitenia.activity.ChatActivity;
import com.mitenia.menu.XNMethod;
import com.mitenia.utils.XNTimer;
import com.mitenia.utils.XNUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 T2D 给出的客服在 TChat 服务器（flashgo）上建立会话（sessionid、clientid），保活并关闭它。
 */
public class LoginTChat {
	/**
	 * Set by a login reply and cleared by closeThisSession or a dead keepalive. params() sends
	 * both with every request.
	 */
	public static String sessionid = null;
	public static String clientid = null;
	/** T2D 已找到在线客服，可建立会话 */
	public static boolean connectables = false;
	private static LoginTChat loginTChat = null;

	public static LoginTChat getInstance() {
		if (loginTChat == null) {
			loginTChat = new LoginTChat();
		}
		return loginTChat;
	}

	public void loginTChat(Context context) {
		// With no TChat address yet, nothing is sent and no failed try is counted.
		if (XNUtils.mTchatgourl == null) {
			return;
		}
		// params("login") also carries the current sessionid and clientid, which are null on a
		// first login.
		List params = params("login");
		params.add(new BasicNameValuePair("siteid", XNMethod.runXNInfoEntity.getSiteId()));
		params.add(new BasicNameValuePair("customerid", XNMethod.runXNInfoEntity.getCustomerId()));
		params.add(new BasicNameValuePair("customername", XNMethod.runXNInfoEntity.getCustomerName()));
		params.add(new BasicNameValuePair("settingid", XNMethod.runXNInfoEntity.getSettingId()));
		// The agent from the last T2D reply, or null if T2D has not named one.
		params.add(new BasicNameValuePair("csid", LoginT2D.userid));
		params.add(new BasicNameValuePair("itemparam", XNMethod.runXNInfoEntity.getItemParam()));
		post(params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A failed request or a reply without sessionid or clientid adds one to tryLogin.
				// Success resets it to 0.
				try {
					JSONObject json = new JSONObject(String.valueOf(msg.obj));
					sessionid = json.getString("sessionid");
					clientid = json.getString("clientid");
					ListAllServers.getInstance().connectTChat = true;
					XNTimer.getInstance().tryLogin = 0;
					ChatActivity.chatAqvaliable = true;
					ChatActivity.changeCometlight(0);
					ChatActivity.showTip(false, 0);
				} catch (Exception e) {
					XNTimer.getInstance().tryLogin++;
				}
			}
		});
	}

	/** 会话仍在时 connectKeepAlive 为真；服务器不认此会话时需重新登录 */
	public void keepAlive(Context context) {
		// With no session, TChat is marked disconnected without a request, so the next round logs
		// in again.
		if (sessionid == null) {
			ListAllServers.getInstance().connectTChat = false;
			return;
		}
		post(params("keepalive"), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ListAllServers servers = ListAllServers.getInstance();
				// An unreadable reply leaves the session and connectTChat as they are. Only an
				// explicit alive false drops the session.
				try {
					servers.connectKeepAlive = new JSONObject(String.valueOf(msg.obj)).getBoolean("alive");
				} catch (Exception e) {
					servers.connectKeepAlive = false;
					return;
				}
				if (!servers.connectKeepAlive) {
					sessionid = null;
					servers.connectTChat = false;
				}
			}
		});
	}

	/**
	 * The close request has no reply handler. Local state is cleared whether or not it was sent.
	 */
	public void closeThisSession() {
		if (sessionid != null && XNUtils.mTchatgourl != null) {
			// params() runs before sessionid is cleared below, so the request names the session it
			// ends.
			post(params("close"), null);
		}
		sessionid = null;
		clientid = null;
		connectables = false;
		ChatActivity.chatAqvaliable = false;
	}

	private List params(String action) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("sessionid", sessionid));
		params.add(new BasicNameValuePair("clientid", clientid));
		return params;
	}

	private void post(List params, Handler reply) {
		XNHttpClient.getInstance().addTaskpost(new XNRunnable(reply), XNUtils.mTchatgourl, reply, params);
	}
}
