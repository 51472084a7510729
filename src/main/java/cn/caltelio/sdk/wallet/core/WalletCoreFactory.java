/*
 * Turns a wallet call into an activity launch. The action-only and JSON forms both build a
 * parameter map with the action under "action" and pass it to the map form. The map form finds the
 * action's screen in SCREENS, copies the other entries into the intent as "extra_" + name, and
 * hands the intent and listener to WalletResultActivity.start. The context is captured when the
 * core is made and is used for every launch.
 */
package cn.caltelio.sdk.wallet.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.caltelio.sdk.wallet.IWalletCore;
import cn.caltelio.sdk.wallet.IWalletListener;
import cn.caltelio.sdk.wallet.ocr.IdCardOCRActivity;

/**
 * Makes the wallet core: an action opens its screen, whose string parameters go to it as
 * "extra_" + name extras; the screen's result extras reach the listener. "param" of the
 * one-parameter form is a JSON object of such parameters.
 */
public class WalletCoreFactory {
    private static final String ACTION = "action";
    /**
     * "idCardOcr" is the one known action; any other name throws IllegalArgumentException.
     */
    private static final Map<String, Class<? extends Activity>> SCREENS =
            Collections.<String, Class<? extends Activity>>singletonMap("idCardOcr", IdCardOCRActivity.class);

    private WalletCoreFactory() {
    }

    public static IWalletCore createCore(final Context context) {
        return new IWalletCore() {
            @Override
            public void useWallet(String bankAction, IWalletListener listener) {
                // The map form only reads its parameters, so a read-only single-entry map is
                // enough.
                useWallet(Collections.singletonMap(ACTION, bankAction), listener);
            }

            @Override
            public void useWallet(String bankAction, String param, IWalletListener listener) {
                Map<String, String> parameters = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(param);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String name = it.next();
                        // getString turns numbers and booleans into text, so {"side":1} gives side
                        // "1".
                        parameters.put(name, json.getString(name));
                    }
                } catch (JSONException e) {
                    throw new IllegalArgumentException("param is not a JSON object: " + param, e);
                }
                // Put after the JSON entries, so an "action" key inside param is overwritten by
                // bankAction.
                parameters.put(ACTION, bankAction);
                useWallet(parameters, listener);
            }

            @Override
            public void useWallet(Map<String, String> parameters, IWalletListener listener) {
                Class<? extends Activity> screen = SCREENS.get(parameters.get(ACTION));
                if (screen == null) {
                    throw new IllegalArgumentException("unknown wallet action " + parameters.get(ACTION));
                }
                Intent target = new Intent(context, screen);
                for (Map.Entry<String, String> p : parameters.entrySet()) {
                    if (!p.getKey().equals(ACTION)) {
                        // Every value goes as a String extra; side, for example, becomes
                        // extra_side.
                        target.putExtra("extra_" + p.getKey(), p.getValue());
                    }
                }
                WalletResultActivity.start(context, target, listener);
            }
        };
    }
}
