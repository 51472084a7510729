// Stand-in for the QQ SDK's Tencent: QQ sign-in answers cancelled (not signed in) unless a test
// puts the QQ answer (a JSONObject with openid and access_token) in answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

    public static Object answer;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        // Answers at once; the QQ SDK answers after its sign-in screen.
        if (answer != null) {
            listener.onComplete(answer);
        } else {
            listener.onCancel();
        }
    }
}
