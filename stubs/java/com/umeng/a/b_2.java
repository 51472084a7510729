// Stand-in for the Umeng analytics SDK's agent under its obfuscated name: b = onEvent, handed on
// to the MobclickAgent stand-in; a (debug mode) and c (app start) have nothing to do here.
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class b_2 {

    public static void a(boolean debug) {
    }

    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void c(Context context) {
    }
}
