// Stand-in for the Umeng push SDK's UmengRegistrar: with no push server the device never gets a
// registration id.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
