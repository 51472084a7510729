/*
 * Creates a group record for this settingid and customer, filled with the site and seller from the
 * shared run info, when checkNewCsGroup reports true. Otherwise it does nothing.
 */
package com.mitenia.menu;

import com.mitenia.bean.ChatGroupEntity;

/**
 * 顾客第一次接入某客服组时，在消息库里建立该组（未读数 0）
 */
class InitParamsRunnable implements Runnable {
	private final String settingid;
	private final String groups;
	private final String uid;

	InitParamsRunnable(String settingid, String groups, String uid) {
		this.settingid = settingid;
		this.groups = groups;
		this.uid = uid;
	}

	@Override
	public void run() {
		if (XNMethod.ndb.checkNewCsGroup(settingid, uid)) {
			// csid, msgtype and url stay null. total starts as the string "0".
			ChatGroupEntity group = new ChatGroupEntity(XNMethod.runXNInfoEntity.getSiteId(),
					XNMethod.runXNInfoEntity.getSellerId(), null, null, settingid, null, groups, "0");
			group.setCustomerid(uid);
			XNMethod.ndb.addCsGroup(group);
		}
	}
}
