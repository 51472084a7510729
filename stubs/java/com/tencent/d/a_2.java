// Stand-in for the QQ SDK's WPA chat under its obfuscated name: a(uin, message) starts a
// conversation, as WPA.startWPAConversation.
package com.tencent.d;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.wpa.WPA;

public class a_2 extends WPA {

    public a_2(Context context, QQToken token) {
        super(context, token);
    }

    public int a(String uin, String message) {
        return startWPAConversation(uin, message);
    }
}
