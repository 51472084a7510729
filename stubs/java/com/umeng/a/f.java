// Stand-in for the Umeng analytics SDK's agent under a second obfuscated name: b = onEvent.
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class f {

    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
