package com.mitenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 聊天消息列表 */
public class XNListView extends ListView {
	public XNListView(Context context, AttributeSet attrs) {
		// Only the layout-inflation constructor exists, so this view is created from XML.
		super(context, attrs);
	}
}
