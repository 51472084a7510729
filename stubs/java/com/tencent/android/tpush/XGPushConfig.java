// Stand-in for the Tencent XG push SDK's XGPushConfig: nothing to configure without the SDK.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
