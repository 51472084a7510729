/*
 * Lazily created singleton holding one UnReadMsgListener, which each setUnReadMsgListener call
 * replaces; callers reach it through the public field.
 */
package com.mitenia.utils;

public class UnReadMsgNotify {
	private static UnReadMsgNotify unRead = null;
	public UnReadMsgListener unReadMsgListener = null;
	public static UnReadMsgNotify getInstance() {
		if (unRead == null) {
			unRead = new UnReadMsgNotify();
		}
		return unRead;
	}
	public void setUnReadMsgListener(UnReadMsgListener unReadMsgListener) {
		this.unReadMsgListener = unReadMsgListener;
	}

	public interface UnReadMsgListener {
		public void whenUnReadMsgComing(String msg,int unReadCount);
	}
}
