/*
 * Runs when the clip popup closes: puts the target view's saved background back, then clears all
 * of the helper's view, context, popup and text references.
 */
package com.lorvalin.app.dialog;

import android.widget.PopupWindow;

class ClipPopupDismissListener implements PopupWindow.OnDismissListener {
	
	final ClipPopupHelper helper;

    ClipPopupDismissListener(ClipPopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDismiss() {
       this.helper.targetView.setBackgroundDrawable(this.helper.originalBackground);
       this.helper.originalBackground = null;
       this.helper.targetView = null;
       this.helper.popupView = null;
       this.helper.context = null;
       this.helper.popupWindow = null;
       this.helper.text = null;
    }
}
