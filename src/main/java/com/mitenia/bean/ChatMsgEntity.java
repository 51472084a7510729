/*
 * Holds one chat message as text fields with Lombok accessors, and provides a parser that loads an
 * emoji table into a map. The long constructor sets its twenty-two fields in order. The local
 * file, icon, customer name, emotion, old file, size and pcid fields are left for setters.
 */
package com.mitenia.bean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 一条聊天消息。isComMeg 为显示位置：0 左文本、1 右文本、2 左图片、3 右图片、5 右语音；
 * msgtype：1 文本、2 图片、5 评价、6 语音；sendstatus：0 发送中、1 已发送、2 失败。
 */
@Data
@NoArgsConstructor
public class ChatMsgEntity {
	private long date;
	private String text, isComMeg, siteid, sellerid, customerid, csid, msgtype, sessionid, settingid, url, sourceurl,
			format, voiceurl, length, remark, msgid, sendstatus, csname, csgroup, total, extension;
	private String localfile, usericon, customername, emotion, oldfile, size, pcid;
	/**
	 * Boxed Boolean, so Lombok names its getter getIslook rather than isIslook. Every new entity
	 * starts false.
	 */
	private Boolean islook = false;

	public ChatMsgEntity(long date, String text, String isComMeg, String siteid, String sellerid, String customerid,
			String csid, String msgtype, String sessionid, String settingid, String url, String sourceurl, String format,
			String voiceurl, String length, String remark, String msgid, String sendstatus, String csname, String csgroup,
			String total, String extension) {
		this.date = date;
		this.text = text;
		this.isComMeg = isComMeg;
		this.siteid = siteid;
		this.sellerid = sellerid;
		this.customerid = customerid;
		this.csid = csid;
		this.msgtype = msgtype;
		this.sessionid = sessionid;
		this.settingid = settingid;
		this.url = url;
		this.sourceurl = sourceurl;
		this.format = format;
		this.voiceurl = voiceurl;
		this.length = length;
		this.remark = remark;
		this.msgid = msgid;
		this.sendstatus = sendstatus;
		this.csname = csname;
		this.csgroup = csgroup;
		this.total = total;
		this.extension = extension;
	}

	/** 消息的标识即 msgid */
	public String getId() {
		return msgid;
	}

	/** 把 "图片名.扩展名,[表情符]" 一行一条的表情表记入 hash：表情符 → 图片名 */
	public static void SaveEmoji(String faceText, Map hash) throws IOException {
		// Null text leaves the map unchanged.
		if (faceText == null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new StringReader(faceText));
		for (String line; (line = reader.readLine()) != null;) {
			String[] pair = line.split(",");
			// A line is used only when it splits into exactly two parts and the first contains a
			// dot. For example, "a.b.png,[x]" maps "[x]" to "a.b", because only the last extension
			// is cut.
			if (pair.length == 2 && pair[0].contains(".")) {
				// A symbol that appears again on a later line replaces the earlier entry.
				hash.put(pair[1], pair[0].substring(0, pair[0].lastIndexOf('.')));
			}
		}
	}
}
