/*
 * Shows a small copy popup over a TextView and, when the popup is tapped, puts text on the system
 * clipboard. show2 builds and places the PopupWindow and tints the target. Tapping the popup runs
 * onClick, which copies the text and dismisses the popup. Dismissal hands control to
 * ClipPopupDismissListener, which restores the tint and clears this object's fields. The popup
 * view is inflated once in the constructor, before show2 can use it.
 */
package com.lorvalin.app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalin.app.R;
import com.lorvalin.app.util.ScreenUtils;

public class ClipPopupHelper implements android.view.View.OnClickListener {

	Drawable originalBackground;

	View popupView;

	PopupWindow popupWindow;

	Context context;

	TextView targetView;

	String text;

	public ClipPopupHelper(Context context, TextView targetView) {
		this.context = context;
		this.targetView = targetView;

		initView();
	}

	private void initView() {
		popupView = View.inflate(context, R.layout.diglog_clip_window, null);

		popupView.setOnClickListener(this);
	}

	public void show2() {
		int popupWidth = ScreenUtils.dip2px(context, 130);
		int popupHeight = ScreenUtils.dip2px(context, 40);

		popupWindow = new PopupWindow(popupView, popupWidth, popupHeight, true);

		configurePopup();

		int[] location = new int[2];
		targetView.getLocationInWindow(location);

		int targetHeight = targetView.getHeight();
		int targetWidth = targetView.getWidth();

		// Centres the popup horizontally by half the width difference, and Math.abs keeps the
		// shift non-negative. Example: a target at x 100 that is 300 px wide, with a 260 px popup,
		// gives 100 + 20 = 120.
		int xOff = location[0] + Math.abs(targetWidth - popupWidth) / 2;
		// The popup's top edge starts at the target's vertical middle: y 500 with a height of 80
		// gives 540.
		int yOff = location[1] + targetHeight / 2;

		popupWindow.showAtLocation(targetView, Gravity.TOP | Gravity.LEFT, xOff, yOff);

		// Saved after showing so the dismiss listener can restore it.
		originalBackground = targetView.getBackground();
		targetView.setBackgroundColor(Color.parseColor("#c2d3e3"));
	}

	private void configurePopup() {
		Resources resources = context.getResources();
		popupWindow.setBackgroundDrawable(resources.getDrawable(android.R.color.transparent));

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOnDismissListener(new ClipPopupDismissListener(this));
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		if (null != targetView) {
			// Copy source order: the text field if it is non-empty, else the view's own text, else
			// a fixed placeholder.
			CharSequence targetClipStr = text;

			if (TextUtils.isEmpty(text)) {
				targetClipStr = targetView.getText();
			}

			if (TextUtils.isEmpty(targetClipStr)) {
				targetClipStr = "UNKNOW";
			}

			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(targetClipStr);
			Toast.makeText(context, R.string.clip_suc, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.clip_failed, Toast.LENGTH_SHORT).show();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
