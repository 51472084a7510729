// Stand-in for the QQ connect SDK's QQAuth under an obfuscated name: a(appId, context) creates,
// a() gives the token.
package com.tencent.connect.auth;

import android.content.Context;

public class r extends QQAuth {

    public static r a(String appId, Context context) {
        return new r();
    }

    public QQToken a() {
        return getQQToken();
    }
}
