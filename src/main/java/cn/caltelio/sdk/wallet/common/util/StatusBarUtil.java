/*
 * Sets the window's status bar colour from a resource. Below API 21 it does nothing, because
 * setStatusBarColor starts at that level.
 */
package cn.caltelio.sdk.wallet.common.util;

import android.app.Activity;
import android.os.Build;

public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
