// Stand-in for the Tencent XG push SDK's XGPushRegisterResult: without a push server no
// registration result is ever made.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    public String getToken() {
        return "";
    }
}
