// Stand-in for the Umeng analytics SDK's MobclickAgent: events are not reported anywhere; debug
// mode and the online configuration (fetched at the app's start) have nothing to do here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
