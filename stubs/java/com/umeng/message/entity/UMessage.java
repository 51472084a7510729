// Stand-in for the Umeng push SDK's UMessage: ticker, title, text, custom payload (set for a
// custom message, null for a notification), builder_id notification style, extra key/values.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public String ticker;
    public String title;
    public String text;
    public String custom;
    public int builder_id;
    public Map<String, String> extra = new HashMap<String, String>();
}
