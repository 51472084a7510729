// Stand-in for the Umeng push SDK's message under its obfuscated name: f ticker, g title, h text,
// n custom payload (set for a custom message, null for a notification), t notification style,
// u extra key/values.
package com.umeng.message.a;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    public String f;
    public String g;
    public String h;
    public String n;
    public int t;
    public Map<String, String> u = new HashMap<String, String>();
}
