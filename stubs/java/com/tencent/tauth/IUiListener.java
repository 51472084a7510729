// Stand-in for the QQ SDK's IUiListener: the answer to a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onCancel();
}
