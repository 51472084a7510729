// Stand-in for the Weibo SDK's SsoHandler: Weibo sign-in answers cancelled (not signed in) unless
// a test puts the Weibo answer (a Bundle with uid and access_token) in answer.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public static Bundle answer;

    public SsoHandler(Activity activity, String appKey) {
    }

    public void authorize(WeiboAuthListener listener) {
        // Answers at once; the Weibo SDK answers after its sign-in screen.
        if (answer != null) {
            listener.onComplete(answer);
        } else {
            listener.onCancel();
        }
    }
}
