// Part of the backend replacement (stubs/server): one request's path and form/query parameters.
package com.lorvalin.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {

	public final String path;
	public final Map<String, String> params = new HashMap<>();

	Request(String path, String query, String body) {
		this.path = path;
		parse(query);
		if (body != null && body.startsWith("--")) {
			multipart(body);
		} else {
			parse(body);
		}
	}

	/** A multipart/form-data body: a field's value, or a file's name under its field name. */
	private void multipart(String body) {
		String boundary = body.substring(0, body.indexOf("\r\n"));
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (end >= 0 && name.find()) {
				params.put(name.group(1), name.group(2) != null ? name.group(3)
						: part.substring(end + 4, Math.max(end + 4, part.length() - 2)));
			}
		}
	}

	private void parse(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
