/*
 * Maps a numeric action id from push payloads to a screen and starts it. The target and targetName
 * strings are put into that screen's Intent extras. Both push click paths call it, and ids outside
 * 0 to 6 open the main screen.
 */
package com.lorvalin.app.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.lorvalin.app.activity.LiziArticleDetailActivity;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.OrderDetailActivity;
import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.WebViewActivity;

public class NotificationRouter {

    @SuppressLint("InlinedApi")
    public static void openTarget(Context context, int actionId, String target, String targetName) {
        Class<?> activityClass;
        Intent intent = new Intent();
        // NEW_TASK is required because callers pass receiver or application contexts rather than
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            switch (actionId) {
                case 0:
                    activityClass = GoodDetailActivity.class;
                    intent.putExtra("itemId", target);
                    break;
                // Ids 1 and 2 differ only in the key that carries target: brandId here, cateId for
                // 2. Both also pass targetName as the search content.
                case 1:
                    activityClass = SearchListActivity.class;
                    intent.putExtra("content", targetName);
                    intent.putExtra("brandId", target);
                    intent.putExtra("isFliter", true);
                    break;
                case 2:
                    activityClass = SearchListActivity.class;
                    intent.putExtra("content", targetName);
                    intent.putExtra("cateId", target);
                    intent.putExtra("isFliter", true);
                    break;
                case 3:
                    activityClass = ShopActivity.class;
                    intent.putExtra("shopIdStr", target);
                    break;
                case 4:
                    activityClass = WebViewActivity.class;
                    intent.putExtra("name", targetName);
                    // load_type 1 is passed unchanged to WebViewActivity, with target used as the
                    // URL.
                    intent.putExtra("load_type", 1);
                    intent.putExtra("url", target);
                    break;
                case 5:
                    activityClass = LiziArticleDetailActivity.class;
                    intent.putExtra("articleId", target);
                    break;
                case 6:
                    activityClass = OrderDetailActivity.class;
                    intent.putExtra("orderNum", target);
                    break;
                // Any other id opens MainActivity with no extras; callers use 100 for this.
                default:
                    activityClass = MainActivity.class;
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown while filling the extras also falls back to MainActivity.
            activityClass = MainActivity.class;
        }
        intent.setClass(context, activityClass);
        // setFlags replaces rather than ORs, so this leaves exactly NEW_TASK set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
