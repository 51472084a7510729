package com.mitenia.xnbase;

import org.json.JSONException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 在线程池里执行 XNRunnable 请求；结果由 task 自己所带的 handler / 回调（receiver）收到 */
public class XNHttpClient {
	private static XNHttpClient xnHttpClient = null;
	/**
	 * At most three requests run at once. Later ones wait in submission order.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static XNHttpClient getInstance() {
		if (xnHttpClient == null) {
			xnHttpClient = new XNHttpClient();
		}
		return xnHttpClient;
	}

	/** 表单 POST，params 为 NameValuePair 列表 */
	public void addTaskpost(XNRunnable task, String url, Object receiver, List params) {
		task.url = url;
		task.params = params;
		pool.execute(task);
	}

	/** multipart POST：params 为表单字段，files 为文件（值为 File） */
	public void addTaskimage(XNRunnable task, String url, Object receiver, Map<String, String> params,
			Map<String, ?> files) throws JSONException {
		task.url = url;
		task.fields = params;
		// A non-null files map makes XNRunnable send multipart instead of a form.
		task.files = files;
		pool.execute(task);
	}
}
