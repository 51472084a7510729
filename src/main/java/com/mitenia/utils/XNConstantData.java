package com.mitenia.utils;

import com.mitenia.xnbase.MQTTIM;

/** 常驻数据：IM 连接的回调对象（持有当前的 MQTT 连接） */
public class XNConstantData {
	/**
	 * Created when this class first loads and shared by every user.
	 */
	public static MQTTIM imcallback = MQTTIM.getInstance();
}
