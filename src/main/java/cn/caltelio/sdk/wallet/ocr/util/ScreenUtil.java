/*
 * Returns the display width in pixels from the resources' current display metrics.
 */
package cn.caltelio.sdk.wallet.ocr.util;

import android.content.Context;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
