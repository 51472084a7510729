package com.mitenia.xnbase;

import org.json.JSONArray;

/** 聊天服务器以脚本形式 try{回调([...]);}catch(e){} 应答，取出回调的参数数组 */
public class JsonpToJson {
	public static JSONArray getRemoteSendMessage(String jsonp) {
		try {
			// Text between the first '(' and the last ')'; missing brackets or bad JSON give null.
			return new JSONArray(jsonp.substring(jsonp.indexOf('(') + 1, jsonp.lastIndexOf(')')));
		} catch (Exception e) {
			return null;
		}
	}
}
