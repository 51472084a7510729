// Stand-in for the WeChat SDK's WXAPIFactory: WeChat is taken as not installed, so nothing can be
// registered or sent, unless a test sets wxInstalled; even then no sign-in answer ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static boolean wxInstalled;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return wxInstalled;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return wxInstalled;
            }

            @Override
            public boolean registerApp(String appId) {
                return wxInstalled;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                return wxInstalled;
            }
        };
    }
}
