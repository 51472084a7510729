// Stand-in for the Tencent XG push SDK's XGPushManager: registering only lets the receivers take
// the messages a test broadcasts; there is no push server.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    static boolean registered;

    public static void registerPush(Context context) {
        registered = true;
    }

    public static void unregisterPush(Context context) {
        registered = false;
    }
}
