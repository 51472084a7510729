/*
 * Holds one customer-service group record, with accessors generated by Lombok. The eight-argument
 * constructor fills only the group fields. The customer, image, price, stock, category, name and
 * agent fields stay null until set.
 */
package com.mitenia.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

/** 一个客服组（settingid）与顾客的会话组，total 为其未读消息数 */
@Data
@NoArgsConstructor
public class ChatGroupEntity {
	private String siteid, sellerid, csid, msgtype, settingid, url, csgroup, total;
	private String customerid, imageurl, currency, price, stock, category, name, csname;

	public ChatGroupEntity(String siteid, String sellerid, String csid, String msgtype, String settingid, String url,
			String csgroup, String total) {
		this.siteid = siteid;
		this.sellerid = sellerid;
		this.csid = csid;
		this.msgtype = msgtype;
		this.settingid = settingid;
		this.url = url;
		this.csgroup = csgroup;
		this.total = total;
	}
}
