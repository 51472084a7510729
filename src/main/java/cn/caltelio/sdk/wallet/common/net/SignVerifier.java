/*
 * Recomputes a response signature and compares it with the response's "sign" field. verify rejects
 * an empty key, builds the sorted canonical text of the other fields, takes its HMAC-SHA256 as
 * lowercase hex and compares that with sign.
 */
package cn.caltelio.sdk.wallet.common.net;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.caltelio.sdk.wallet.common.util.StringUtil;

/**
 * Checks a server answer's "sign": the hex HMAC-SHA256, under the caller's sign key, of the
 * answer's other fields as "name=value" pairs sorted by name and joined with '&'.
 */
public final class SignVerifier {
    private SignVerifier() {
    }

    public static boolean verify(JSONObject result, String signKey) {
        // Without a key nothing can be checked, so the answer counts as unsigned.
        if (StringUtil.isEmpty(signKey)) {
            return false;
        }
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = result.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!name.equals("sign")) {
                names.add(name);
            }
        }
        // Natural String order, so the text does not depend on the key order of the JSON object.
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            // For example, {"b":2,"a":"x","sign":"…"} gives a=x&b=2.
            text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(result.optString(name));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so an uppercase sign never matches.
                hex.append(String.format("%02x", b));
            }
            // A missing sign becomes an empty string, and a length mismatch returns false.
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8),
                    result.optString("sign").getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
