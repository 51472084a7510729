package com.lorvalin.app.data;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Loads an API answer in the calling (background) thread: a form POST of path with the given
 * name/value pairs and the signed-in token. The last answer and the page it was asked for stay
 * here for the screen to take on the main thread.
 */
public class DataLoader {

	public volatile ApiResponse response;
	public volatile int page;

	public ApiResponse load(String path, int page, String... params) {
		StringBuilder form = new StringBuilder();
		String token = LiziApplication.getInstance().getSavedToken();
		try {
			// params are name/value pairs; a last name with no value after it is skipped.
			for (int i = 0; i + 1 < params.length; i += 2) {
				form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
			}
			// Every pair ends in '&', so the token comes last: ("id", "7") with token "ab" gives
			// "id=7&token=ab".
			if (token != null) {
				form.append("token=").append(URLEncoder.encode(token, "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.getBaseUrl() + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Answers with status 400 and above are read from the error stream, so their body
			// still reaches ApiResponse.
			try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			response = new ApiResponse(body.toString("UTF-8"));
		} catch (Exception e) {
			// Any exception becomes a failed response; String.valueOf turns a null message into
			// the text "null".
			response = ApiResponse.failure(String.valueOf(e.getMessage()));
		}
		// page is set after response, on success and failure alike.
		this.page = page;
		return response;
	}
}
