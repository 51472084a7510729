// Stand-in for the Umeng feedback SDK's Conversation: the replies are kept on the device; sync
// marks the user's new replies sent and hands over staff replies that a test added.
package com.umeng.fb.model;

import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Every add and sync reloads the list from the preferences, where count holds the size and reply i
 * sits under content, time, dev and synced keys ending in i. Sync marks each unsynced reply,
 * saves, then reports the user's replies before the staff's.
 */
public class Conversation {

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();

    public Conversation(SharedPreferences prefs) {
        this.prefs = prefs;
        load();
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        load();
        replies.add(new Reply(content, System.currentTimeMillis()));
        save();
    }

    public void addDevReply(String content) {
        load();
        replies.add(new DevReply(content, System.currentTimeMillis()));
        save();
    }

    public void sync(SyncListener listener) {
        load();
        List<Reply> sent = new ArrayList<Reply>();
        List<DevReply> received = new ArrayList<DevReply>();
        for (Reply reply : replies) {
            if (!reply.synced) {
                reply.synced = true;
                if (reply instanceof DevReply) {
                    received.add((DevReply) reply);
                } else {
                    sent.add(reply);
                }
            }
        }
        save();
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(received);
    }

    private void load() {
        replies.clear();
        for (int i = 0; i < prefs.getInt("count", 0); i++) {
            String content = prefs.getString("content" + i, "");
            long time = prefs.getLong("time" + i, 0);
            Reply reply = prefs.getBoolean("dev" + i, false) ? new DevReply(content, time) : new Reply(content, time);
            reply.synced = prefs.getBoolean("synced" + i, false);
            replies.add(reply);
        }
    }

    private void save() {
        SharedPreferences.Editor editor = prefs.edit().putInt("count", replies.size());
        for (int i = 0; i < replies.size(); i++) {
            Reply reply = replies.get(i);
            editor.putString("content" + i, reply.getContent()).putLong("time" + i, reply.getDatetime().getTime())
                    .putBoolean("dev" + i, reply instanceof DevReply).putBoolean("synced" + i, reply.synced);
        }
        editor.apply();
    }
}
