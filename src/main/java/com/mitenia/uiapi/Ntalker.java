/*
 * Entry point to the chat module through a lazily created single instance. initSDK must run first:
 * it stores the site id and SDK key in the "XNSP" preferences and loads the emoji text. startChat
 * reads that key back and has XNMethod check the parameters. It opens ChatActivity only when
 * XNMethod.paramsIsRight is set.
 */
package com.mitenia.uiapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mitenia.activity.ChatActivity;
import com.mitenia.menu.XNMethod;
import com.mitenia.utils.EmojiFileUtils;
import com.mitenia.utils.FaceConversionUtil;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.XNUtils;

import java.util.List;

/** 客服模块的入口：应用启动时 initSDK，客服入口处 startChat */
public class Ntalker {
	private static Ntalker ntalker = null;

	public static Ntalker getInstance() {
		if (ntalker == null) {
			ntalker = new Ntalker();
		}
		return ntalker;
	}

	/** 记下站点与 SDK key，载入表情表 */
	public void initSDK(Context context, String siteId, String sdkKey) {
		SPHelper sp = SPHelper.getInstance(context, "XNSP");
		sp.putValue("siteid", siteId);
		sp.putValue("sdkkey", sdkKey);
		List lines = EmojiFileUtils.getEmojiFile(context);
		// Joins the emoji file's lines with newlines. A null list leaves FACETXT null.
		XNUtils.FACETXT = lines == null ? null : TextUtils.join("\n", lines);
		// The face table is loaded only while its list is still empty, so repeated calls do not
		// load it twice.
		if (FaceConversionUtil.getInstance().emojiLists.isEmpty()) {
			FaceConversionUtil.getInstance().getFileText(context);
		}
	}

	/**
	 * 以顾客 uid（null 为游客）、昵称 uname 打开与客服组 settingid（显示名 groupName）的聊天，
	 * itemparam 为所咨询的商品；参数不对时不打开并返回 XNMethod.getInitParams 的说明。
	 */
	public String startChat(Context context, String settingid, String groupName, String uid, String uname,
			String itemparam) {
		String result = XNMethod.getInitParams(context, SPHelper.getInstance(context, "XNSP").getValue("sdkkey"), uid,
				uname, "", settingid, groupName, itemparam, null, null, null);
		// getInitParams sets this flag, so it must be read after that call.
		if (XNMethod.paramsIsRight) {
			Intent intent = new Intent(context, ChatActivity.class);
			// NEW_TASK lets a context that is not an activity, such as the application, start the
			// screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return result;
	}
}
