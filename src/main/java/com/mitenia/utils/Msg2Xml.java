package com.mitenia.utils;

import android.text.TextUtils;

/** 把图片、语音、评价消息写成发给聊天服务器的 xml */
public class Msg2Xml {
	private static Msg2Xml msg2Xml = null;

	public static Msg2Xml getInstance() {
		if (msg2Xml == null) {
			msg2Xml = new Msg2Xml();
		}
		return msg2Xml;
	}

	public String setImageMsg(String url, String msgid, String sourceurl, String oldfile, String size, String extension) {
		return xml("2", "msgid", msgid, "url", url, "sourceurl", sourceurl, "oldfile", oldfile, "size", size,
				"extension", extension);
	}

	public String setEvaluate(String msgid, String score) {
		return xml("5", "msgid", msgid, "score", score);
	}

	public String setVoiceMsg(String url, String size, String length, String sourceurl, String msgid) {
		return xml("6", "msgid", msgid, "url", url, "size", size, "length", length, "sourceurl", sourceurl);
	}

	private String xml(String type, String... attrs) {
		// E.g. setEvaluate("m1", "5") gives <msg type="5" msgid="m1" score="5"/>.
		StringBuilder sb = new StringBuilder("<msg type=\"").append(type).append('"');
		// attrs come in name/value pairs; an odd count throws at the last name.
		for (int i = 0; i < attrs.length; i += 2) {
			// Values are HTML-escaped; a null value is written as the text "null".
			sb.append(' ').append(attrs[i]).append("=\"").append(TextUtils.htmlEncode(String.valueOf(attrs[i + 1]))).append('"');
		}
		return sb.append("/>").toString();
	}
}
