/*
 * Downloads an audio file in the background. doInBackground sends a GET to the URL given as the
 * first parameter and, on HTTP 200, writes the body to xnlocalstorage/recordaudio under external
 * storage. The file is named after the URL's last ten characters plus .amr. onPostExecute then
 * calls the OnPostLoad callback, if one was given, whatever the outcome.
 */
package com.mitenia.utils;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadVoice extends AsyncTask<String, Integer, Boolean> {
	public OnPostLoad load;

	public LoadVoice(OnPostLoad load) {
		this.load = load;
	}

	@Override
	protected Boolean doInBackground(String... param) {
		try {
			URL url = new URL(param[0]);
			// 强制转换成http
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 设置链接超时为6秒
			con.setConnectTimeout(6000);
			// 设成get
			con.setRequestMethod("GET");
			// 设置内容编码
			con.setRequestProperty("Charset", "UTF-8");
			//存到哪去
			File filePath = new File(Environment.getExternalStorageDirectory() ,"/xnlocalstorage/recordaudio/");
			if(!filePath.exists() ){
				filePath.mkdirs();
			}
			//url 后 10位作为文件名，加上扩展名防止音频编码出错
			String fileName = param[0].substring(param[0].length()-10, param[0].length());
			fileName = fileName +".amr";
			File fileVoice = new File(filePath ,fileName);
			FileOutputStream outputSteam =null;
			// Any other status code writes nothing, yet the task still returns true.
			if (con.getResponseCode() == 200)
			{
				outputSteam = new FileOutputStream(fileVoice);
				//写文件
				InputStream is = con.getInputStream();
				int total_read_lenth = con.getContentLength();
				byte[] buffer = new byte[1024];
				int len;
				int read_len = 0;
				while ((len = is.read(buffer)) != -1)
				{
					read_len = read_len + len;
					outputSteam.write(buffer, 0, len);
				}
				if (outputSteam != null)
				{
					outputSteam.close();
				}
			}
			
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The Boolean result is not passed on, so the listener cannot tell success from failure.
		if (load != null) {
			load.onPost();
		}
	}

	public interface OnPostLoad {
		public void onPost();
	}

}
