// Stand-in for the QQ SDK's WPA chat: QQ is taken as not installed, so a conversation does not
// start (a non-zero code) unless a test sets qqInstalled.
package com.tencent.open.wpa;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {

    public static final int ERROR_NOT_INSTALLED = -1;
    public static boolean qqInstalled;

    public WPA(Context context, QQToken token) {
    }

    public int startWPAConversation(String uin, String message) {
        return qqInstalled ? 0 : ERROR_NOT_INSTALLED;
    }
}
