package com.lorvalin.barcode;

import android.net.Uri;

import java.util.List;

/**
 * What a scanned code means. The app's codes are links to its site (SITE_HOST): /item/<id> is a goods
 * (type 0, content the id), /activity/... a campaign page (type 1, content the link, name its
 * "title"), /app the app's download page (type 3); another link of the site needs a newer version
 * (-1). Anything else is not the app's (2).
 */
final class ResultParser {

	static final String SITE_HOST = "m.shop.example";

	private int type = 2;
	private String content = "";
	private String name = "";

	ResultParser(String text) {
		Uri uri = Uri.parse(text == null ? "" : text.trim());
		if (!SITE_HOST.equalsIgnoreCase(uri.getHost())
				|| !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
			return;
		}
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		if (first.equals("item") && path.size() == 2) {
			type = 0;
			content = path.get(1);
		} else if (first.equals("activity") && path.size() > 1) {
			type = 1;
			content = uri.toString();
			name = uri.getQueryParameter("title") == null ? "" : uri.getQueryParameter("title");
		} else if (first.equals("app") && path.size() == 1) {
			type = 3;
		} else {
			type = -1;
		}
	}

	int getType() {
		return type;
	}

	String getContent() {
		return content;
	}

	String getName() {
		return name;
	}
}
