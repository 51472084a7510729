/*
 * Callback that receives a wallet operation's result as a Bundle.
 */
package cn.caltelio.sdk.wallet;

import android.os.Bundle;

public interface IWalletListener {

    void onComplete(Bundle bundle);
}
