package com.lorvalin.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvalin.app.R;

/**
 * A screen that shares: to a chat or its timeline, QQ, Qzone or Weibo through the system's share
 * sheet (the platforms' SDKs are not in this build), by text message, by mail, or to the clipboard.
 * When the share sheet comes back, shareHelper (fed the activity results) calls onShareFinished.
 */
public class BaseShareActivity extends BaseActivity {

	/** The request code of the share sheet. */
	public static final int REQUEST_SHARE = 0x7101;

	/** The platform chosen last, as the screen numbers it. */
	protected int platform;
	/**
	 * Only does anything if the screen passes its onActivityResult calls on to it.
	 */
	protected final ShareHelper shareHelper = new ShareHelper();

	public void shareToWechat(boolean timeline, String title, String text, Bitmap image, String url) {
		shareBySheet(title, join(text, url));
	}

	public void shareToWeixin(boolean timeline, String title, String text, Bitmap image, String url) {
		shareToWechat(timeline, title, text, image, url);
	}

	public void shareToWeChat(boolean timeline, String title, String text, Bitmap image, String url) {
		shareToWechat(timeline, title, text, image, url);
	}

	public void share(boolean timeline, String title, String text, Bitmap image, String url) {
		shareToWechat(timeline, title, text, image, url);
	}

	public void shareToQq(String title, String text, String url, String imageUrl) {
		shareBySheet(title, join(text, url));
	}

	public void shareToQzone(String title, String text, String url, String imageUrl) {
		shareBySheet(title, join(text, url));
	}

	/** time keys the picture the screen keeps for the share; the text goes alone here. */
	public void shareToWeibo(String text, long time) {
		shareBySheet(null, text);
	}

	public void sendSms(String text) {
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text));
	}

	public void shareText(String text, long time) {
		sendSms(text);
	}

	public void shareByMail(String subject, String text) {
		try {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text));
		} catch (ActivityNotFoundException e) {
			// Without a mail app the share ends in a toast instead of failing.
			showToast("no email app found");
		}
	}

	public void shareToClipboard(String text, long time) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		showToast(R.string.base_share_copied);
	}

	/** The share sheet came back. */
	public void onShareFinished() {
	}

	private void shareBySheet(String title, String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		// The subject is only set for a non-empty title.
		if (!TextUtils.isEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		// Started for a result under REQUEST_SHARE, so that ShareHelper can tell the return of the
		// sheet from other results.
		startActivityForResult(Intent.createChooser(send, title), REQUEST_SHARE);
	}

	private static String join(String text, String url) {
		// "hi" and "u" give "hi u"; an empty or null url leaves the text alone.
		return TextUtils.isEmpty(url) ? text : text + " " + url;
	}

	/** Takes the activity results of the shares. */
	public class ShareHelper {

		public void handleActivityResult(int requestCode, int resultCode, Intent data) {
			// Any result code counts as finished, including a cancelled sheet.
			if (requestCode == REQUEST_SHARE) {
				onShareFinished();
			}
		}
	}
}
