package cn.caltelio.sdk.wallet;

import java.util.Map;

/**
 * Three entry points into the wallet, taking no parameter, one parameter or a map of them; each
 * reports back through the listener.
 */
public interface IWalletCore {

    /**
     * 使用钱包SDK跳转
     *
     * @param bankAction 使用钱包的动作
     * @param listener   钱包结果的监听者
     */
    void useWallet(String bankAction, IWalletListener listener);

    /**
     * 使用钱包SDK跳转，带一个参数的情况
     *
     * @param bankAction 使用钱包的动作
     * @param param      参数的值
     * @param listener   钱包结果的监听者
     */
    void useWallet(String bankAction, String param, IWalletListener listener);

    /**
     * 使用钱包SDK跳转，带多个参数的情况
     *
     * @param parameters 多个参数集合
     * @param listener   钱包结果的监听者
     */
    void useWallet(Map<String, String> parameters, IWalletListener listener);
}
