/*
 * Plain public fields with no accessors. The adapter reads icon as a drawable resource id.
 */
package com.mitenia.bean;

/** 输入框“+”面板中的一项功能：图标、名字和位置 */
public class MessagePlus {
	public int icon;
	public String name;
	public int position;
}
