/*
 * On every broadcast it receives, posts a sale-start reminder notification that opens
 * SixBuyingListActivity with isFromNT set. The goods name in the text comes from the "goodsname"
 * extra, and the notification id comes from the "id" extra.
 */
package com.lorvalin.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvalin.app.activity.SixBuyingListActivity;
import com.lorvalin.app.util.NetworkUtils;

public class NotificationBroadcaster extends BroadcastReceiver {
    private String message;

    @Override
    public void onReceive(Context context, Intent intent) {


        Intent intent2 = new Intent().setClass(context, SixBuyingListActivity.class);
        intent2.putExtra("isFromNT", true);
        // NEW_TASK is needed because the start comes from a receiver context rather than an
        // Activity. SINGLE_TOP reuses an instance already on top.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A missing "goodsname" extra is appended as the text "null".
        message = new StringBuilder().append("商品").append(intent.getStringExtra("goodsname")).append("还有约1分钟就要开抢啦").toString();
        // A missing "id" extra is passed as 1.
        NetworkUtils.showNotification(context, "示例商城【抢购提醒】", intent2, "示例商城【抢购提醒】", message, intent.getIntExtra("id", 1));


    }
}
