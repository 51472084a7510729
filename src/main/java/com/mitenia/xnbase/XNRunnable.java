package com.mitenia.xnbase;

import android.os.Handler;
import android.os.Looper;

import com.mitenia.utils.HttpUtil;

import net.tsz.afinal.http.AjaxCallBack;

import java.util.List;
import java.util.Map;

/**
 * 一次 HTTP 请求：表单（params）或带文件的 multipart（fields + files）POST。应答正文以 what 10
 * 交给 handler，失败为 what 20；或交给 AjaxCallBack 的 onSuccess / onFailure（主线程）。
 */
public class XNRunnable implements Runnable {
	private final Handler handler;
	private final AjaxCallBack<String> callBack;
	String url;
	List params;
	Map<String, String> fields;
	Map<String, ?> files;

	public XNRunnable(Handler handler) {
		this.handler = handler;
		this.callBack = null;
	}

	public XNRunnable(AjaxCallBack<String> callBack) {
		this.handler = null;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		String body = null;
		Exception error = null;
		try {
			// With files null, params are posted as a form. Otherwise fields and files go
			// multipart.
			body = files == null ? HttpUtil.postForm(url, params) : HttpUtil.post(files, fields, url, "");
		} catch (Exception e) {
			error = e;
		}
		// The handler must check what. On failure (20), obj is the exception text, not a reply
		// body.
		if (handler != null) {
			handler.obtainMessage(error == null ? 10 : 20, error == null ? body : error.toString()).sendToTarget();
		} else if (callBack != null) {
			final String result = body;
			final Exception failure = error;
			// onSuccess and onFailure always run on the main looper. onFailure gets error number
			// 0.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (failure == null) {
						callBack.onSuccess(result);
					} else {
						callBack.onFailure(failure, 0, failure.toString());
					}
				}
			});
		}
	}
}
