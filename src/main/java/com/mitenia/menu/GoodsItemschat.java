/*
 * Sends the goods-info request for the chat screen. getInstance lazily creates one shared object,
 * and getmReceivechat queues a POST through XNHttpClient whose handler is bound to the context's
 * main looper.
 */
package com.mitenia.menu;

import android.content.Context;

import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;
import com.mitenia.xndb.XNDbhelper;

import java.util.ArrayList;
import java.util.List;

public class GoodsItemschat {
	public int ap = 2;
	ArrayList li;
	private static GoodsItemschat goodsItemschat = null;
	public static GoodsItemschat getInstance() {
		if(goodsItemschat == null){
			goodsItemschat = new GoodsItemschat();
		}
		return goodsItemschat;
	}
	
	public void getmReceivechat(Context context, String goodsUrl, XNDbhelper xnDbHelper, List mDataList) {
		GoodsItemschatHandler mHandler = new GoodsItemschatHandler(this,context.getMainLooper());
			XNLog.i("转换参数","XNUtils.mTchatgourl:"+XNUtils.mTchatgourl);
			if(XNUtils.mTchatgourl != null){
				String shopurl = XNUtils.mTchatgourl.replace("flashgo", "httpgo");			
				XNLog.i("商品信息","url："+ shopurl);
				XNHttpClient.getInstance().addTaskpost(new XNRunnable(mHandler), shopurl, mHandler, mDataList);				
			}
	}
}
