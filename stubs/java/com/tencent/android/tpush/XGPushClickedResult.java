// Stand-in for the Tencent XG push SDK's XGPushClickedResult: a notification that was clicked
// (action type 0) or cleared (2).
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;
    private final long actionType;

    XGPushClickedResult(String customContent, long actionType) {
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }
}
