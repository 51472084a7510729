/*
 * Sends POST requests in two ways: multipart with text fields and files, or URL-encoded form
 * pairs. Both go through one open step that sets timeouts and the content type. Both finish with
 * one read step that returns the body as UTF-8 text.
 */
package com.mitenia.utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** 表单与 multipart 的 POST，返回应答正文；连接失败或非 200 时抛出异常 */
public class HttpUtil {
	public static String post(Map<String, ?> files, Map<String, String> params, String actionUrl, String charset)
			throws IOException {
		// The charset encodes only the multipart headers and field values. Null or empty means
		// UTF-8.
		String enc = charset == null || charset.isEmpty() ? "UTF-8" : charset;
		String boundary = "----xn" + System.currentTimeMillis();
		HttpURLConnection con = open(actionUrl, "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes(enc));
		}
		for (Map.Entry<String, ?> e : files.entrySet()) {
			// Every file map value must be a File; any other type throws ClassCastException.
			File f = (File) e.getValue();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(enc));
			// Each file is read whole into memory before it is written.
			out.write(Files.readAllBytes(f.toPath()));
			out.write("\r\n".getBytes(enc));
		}
		// The closing delimiter ends with two dashes after the boundary.
		out.write(("--" + boundary + "--\r\n").getBytes(enc));
		out.close();
		return read(con);
	}

	public static String postForm(String url, List params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Object o : params) {
			NameValuePair p = (NameValuePair) o;
			// Pairs are joined with &, and each name and value is URL-encoded as UTF-8. A null
			// value is sent as empty, for example a=1&b=.
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		HttpURLConnection con = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
		// The body is written before read, so getResponseCode sends the complete request.
		con.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return read(con);
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Waits 10 seconds to connect and 20 seconds between reads.
		con.setConnectTimeout(10000);
		con.setReadTimeout(20000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", contentType);
		return con;
	}

	private static String read(HttpURLConnection con) throws IOException {
		// Any status other than 200, including other 2xx codes, throws.
		if (con.getResponseCode() != 200) {
			throw new IOException("HTTP " + con.getResponseCode());
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the server declares.
		return bytes.toString("UTF-8");
	}
}
