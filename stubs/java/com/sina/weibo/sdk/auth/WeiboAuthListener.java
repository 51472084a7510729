// Stand-in for the Weibo SDK's WeiboAuthListener: the answer to a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();
}
