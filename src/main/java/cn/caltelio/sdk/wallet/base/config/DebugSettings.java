package cn.caltelio.sdk.wallet.base.config;

/**
 * The SDK's build mode; release until the host enables debug through WalletManager.
 */
public class DebugSettings {
    /**
     * Starts as true, so the SDK runs in release mode until setRelease(false) is called.
     */
    private boolean release = true;

    public boolean isRelease() {
        return release;
    }

    public void setRelease(boolean release) {
        this.release = release;
    }
}
