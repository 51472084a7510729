/*
 * Reports a customer track event. getmReceivechat builds form fields from its arguments and from
 * XNMethod.runXNInfoEntity, then queues a POST to the trail server's userinfo.php through
 * XNHttpClient, with a GoodsRouteHandler for the reply. Because several fields come from
 * runXNInfoEntity, XNMethod.getInitParams or resetRunParams should fill it before this runs.
 */
package com.mitenia.menu;

import android.content.Context;

import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodsRouted {
	ArrayList li;
	private static GoodsRouted goodsRouted = null;
	public static GoodsRouted getInstance() {
		if(goodsRouted == null){
			goodsRouted = new GoodsRouted();
		}
		return goodsRouted;
	}
	
	public void getmReceivechat(Context context,String preUrl,String sellerid,String goodsname,
			String userlevel,String orderno,String orderamount,String ref,String ntalker) {
		//提交顾客轨迹参数
		//url:app://preUrl/设备ID/时间戳
		//cid:设备ID
		//sid、ts:时间戳
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action","save"));
		params.add(new BasicNameValuePair("url","app://"+preUrl+"/"+XNMethod.runXNInfoEntity.getDiviceID()+"/"+XNUtils.getTime()));
		params.add(new BasicNameValuePair("siteid",XNMethod.runXNInfoEntity.getSiteId()));
		params.add(new BasicNameValuePair("sellerid",sellerid));
		params.add(new BasicNameValuePair("uid",XNMethod.runXNInfoEntity.getCustomerId()));
		params.add(new BasicNameValuePair("uname",XNMethod.runXNInfoEntity.getCustomerName()));
		params.add(new BasicNameValuePair("userlevel",userlevel));
		params.add(new BasicNameValuePair("cid",XNMethod.runXNInfoEntity.getDiviceID()));		
		params.add(new BasicNameValuePair("sid",XNUtils.getTime()));
		// log is always sent as 1 and device as 5. sid and ts each take their own
		// XNUtils.getTime() call.
		params.add(new BasicNameValuePair("log","1"));
		params.add(new BasicNameValuePair("orderid",orderno));
		params.add(new BasicNameValuePair("orderprice",orderamount));
		params.add(new BasicNameValuePair("ref",ref));
		params.add(new BasicNameValuePair("ts",XNUtils.getTime()));
		params.add(new BasicNameValuePair("ntalkerparam",ntalker));
		params.add(new BasicNameValuePair("device","5"));
		GoodsRouteHandler mHandler = new GoodsRouteHandler(this);
			// No request is made while XNUtils.mTrailserver is null, although the parameter list
			// is still built.
			if(XNUtils.mTrailserver != null){
				String url = XNUtils.mTrailserver + "/userinfo.php";
				XNHttpClient.getInstance().addTaskpost(new XNRunnable(mHandler),url, mHandler, params);
			}
	}
}
