package cn.caltelio.sdk.wallet.common.log;

import android.util.Log;

import cn.caltelio.sdk.wallet.WalletManager;

/**
 * The SDK's log: info lines only in debug mode, warnings and errors always.
 */
public final class Logger {
    private static final String TAG = "WalletSDK";

    private Logger() {
    }

    public static void info(String msg) {
        // The debug flag is read on every call, so a mode change applies to the very next info
        // line.
        if (WalletManager.getDebugModel()) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
