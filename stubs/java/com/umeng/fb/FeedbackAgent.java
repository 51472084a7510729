// Stand-in for the Umeng feedback SDK's FeedbackAgent: the conversation and the user's contact
// info are kept on the device in shared preferences; there is no feedback server.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Contact entries are stored as "contact."-prefixed strings beside an updated_at time. setUserInfo
 * clears the whole file before writing, and getUserInfo gives null until a save has set that time.
 */
public class FeedbackAgent {

    private final Context context;
    private final SharedPreferences user;

    public FeedbackAgent(Context context) {
        this.context = context;
        this.user = context.getSharedPreferences("umeng_fb_user", Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context.getSharedPreferences("umeng_fb_replies", Context.MODE_PRIVATE));
    }

    public long getUserInfoLastUpdateAt() {
        return user.getLong("updated_at", 0);
    }

    public UserInfo getUserInfo() {
        if (getUserInfoLastUpdateAt() <= 0) {
            return null;
        }
        Map<String, String> contact = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : user.getAll().entrySet()) {
            if (entry.getKey().startsWith("contact.")) {
                contact.put(entry.getKey().substring(8), (String) entry.getValue());
            }
        }
        UserInfo info = new UserInfo();
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = user.edit().clear();
        if (info.getContact() != null) {
            for (Map.Entry<String, String> entry : info.getContact().entrySet()) {
                editor.putString("contact." + entry.getKey(), entry.getValue());
            }
        }
        editor.putLong("updated_at", System.currentTimeMillis()).apply();
    }
}
