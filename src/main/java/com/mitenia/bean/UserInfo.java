package com.mitenia.bean;

import lombok.Data;

/** 登录客服系统的顾客：设备 id、客服组、顾客 id 与昵称 */
@Data
public class UserInfo {
	/**
	 * Every field is null until set.
	 */
	private String cid, settingid, uids, uid, username;
}
