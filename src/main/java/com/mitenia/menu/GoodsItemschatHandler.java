/*
 * For message 10, parses the product JSON in obj and stores it in XNMethod.goodsjson. When the
 * chat screen's product bar exists, fills in its name, price and image and makes it visible.
 */
package com.mitenia.menu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.mitenia.activity.ChatActivity;
import com.mitenia.utils.XNLog;

import org.json.JSONObject;

/** 商品信息的应答 {name, price, imageurl}：记入 XNMethod.goodsjson 并显示在聊天页顶部 */
class GoodsItemschatHandler extends Handler {

	GoodsItemschatHandler(GoodsItemschat owner, Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored.
		if (msg.what != 10) {
			return;
		}
		try {
			XNMethod.goodsjson = new JSONObject(String.valueOf(msg.obj));
			if (ChatActivity.fl_Showgoods != null) {
				ChatActivity.tv_Goodsname.setText(XNMethod.goodsjson.optString("name"));
				ChatActivity.tv_Goodsprice.setText(XNMethod.goodsjson.optString("price"));
				// The null default passes null to the image loader when the JSON has no imageurl.
				XNMethod.mImageloader(ChatActivity.iv_Goods.getContext(), XNMethod.goodsjson.optString("imageurl", null),
						ChatActivity.iv_Goods);
				ChatActivity.fl_Showgoods.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			XNLog.i("商品信息", e.toString());
		}
	}
}
