package com.mitenia.xnbase;

import com.mitenia.menu.XNMethod;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** 发往聊天服务器（httpgo）的一条消息的表单参数 */
public class XNSendMsg {
	private static XNSendMsg xnSendMsg = null;

	public static XNSendMsg getInstance() {
		if (xnSendMsg == null) {
			xnSendMsg = new XNSendMsg();
		}
		return xnSendMsg;
	}

	/**
	 * Only customerid and content come from the caller. The other ids are read at call time, so
	 * sessionid, clientid and csid are null until the logins have answered.
	 */
	public List getParam(String customerid, String content, String msgtype) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("action", "send"));
		params.add(new BasicNameValuePair("siteid", XNMethod.runXNInfoEntity.getSiteId()));
		params.add(new BasicNameValuePair("customerid", customerid));
		params.add(new BasicNameValuePair("settingid", XNMethod.runXNInfoEntity.getSettingId()));
		params.add(new BasicNameValuePair("sessionid", LoginTChat.sessionid));
		params.add(new BasicNameValuePair("clientid", LoginTChat.clientid));
		params.add(new BasicNameValuePair("csid", LoginT2D.userid));
		params.add(new BasicNameValuePair("msgtype", msgtype));
		params.add(new BasicNameValuePair("content", content));
		return params;
	}
}
