/*
 * Builds the untitled spinner dialog and sets whether a touch outside dismisses it; the caller
 * shows and dismisses it.
 */
package cn.caltelio.sdk.wallet.common.util;

import android.content.Context;

import cn.caltelio.sdk.wallet.common.dialog.LoadingDialog;

public final class DialogUtil {
    private DialogUtil() {
    }

    public static LoadingDialog createLoadingDialog(Context context, boolean cancelOnTouchOutside) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
