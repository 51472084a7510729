/*
 * Mutable holder for one shown push notification. XGMessageReceiver fills it, and
 * NotificationStore.saveNotification writes its fields as one row of the "notification" table.
 */
package com.lorvalin.app.receiver;

public class NotificationData {
    /**
     * Boxed Long, so it stays null unless it is set.
     */
    private Long msgId;

    private String title;

    private String content;

    /**
     * A local-time string in "yyyy-MM-dd HH:mm:ss" form, stamped by XGMessageReceiver at the
     * moment the notification is shown.
     */
    private String updateTime;

    private String activity;

    /**
     * Stored under the column name notificationActionType.
     */
    private int actionType;

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

}
