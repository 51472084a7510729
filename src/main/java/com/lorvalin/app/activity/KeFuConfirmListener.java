package com.lorvalin.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.dialog.ConfirmDialog;

/** Copies the shop's official WeChat account to the clipboard, for the user to look it up in WeChat. */
class KeFuConfirmListener implements View.OnClickListener {
	final KeFuActivity activity;
	final ConfirmDialog dialog;

	KeFuConfirmListener(KeFuActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first; then the account is copied under the label "weixin" and a toast
		// confirms it.
		dialog.dismiss();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied account is the string resource, so a new account means a new resource value.
		clipboard.setPrimaryClip(ClipData.newPlainText("weixin", activity.getString(R.string.kefu_weixin_account)));
		activity.showToast(R.string.kefu_weixin_copied);
	}
}
