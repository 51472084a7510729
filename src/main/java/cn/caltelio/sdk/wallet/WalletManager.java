/*
 * Static entry point that hands out wallet core instances from the factory and holds one shared
 * debug setting.
 */
package cn.caltelio.sdk.wallet;

import android.content.Context;

import cn.caltelio.sdk.wallet.base.config.DebugSettings;
import cn.caltelio.sdk.wallet.core.WalletCoreFactory;

public class WalletManager {
    private static DebugSettings debugConfig = new DebugSettings();

    /**
     * Private so the class is only used through its static members.
     */
    private WalletManager() {
    }

    /**
     * 创建钱包操作实例
     *
     * @return 钱包操作实例
     */
    public static IWalletCore createWalletCore(Context context) {
        return WalletCoreFactory.createCore(context);
    }

    /**
     * 打开debug
     */
    public static void enableDebug() {
        debugConfig.setRelease(false);
    }

    /**
     * @return true表示debug模型，false表示release模型
     */
    public static boolean getDebugModel() {
        // Debug mode is the inverse of the release flag.
        return !debugConfig.isRelease();
    }
}
