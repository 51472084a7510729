// Part of the backend replacement (stubs/server): the outside video service's open API, which cannot be had. The
// video pickers look a browsed page up by its URL (videos/show_basic.json), then take the video with its thumbnails
// (videos/show.json). Its videos are the seed articles' (data/articles.tsv: video 1, videoSeconds long) at
// http://v.youku.com/v_show/id_<id>.html; each show counts a view; the thumbnails are small PNGs. The app reaches
// it through its outside-URL setting (ApiClient.KEY_OUTSIDE_URL), the service's host leading the path.
package com.lorvalin.stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class VideoApi {

	static final String PATH = "openapi.youku.com/v2/videos/";
	static final String THUMBNAILS = "images/video/";
	private static final Pattern PAGE = Pattern.compile("/v_show/id_(\\w+)\\.html");

	private final StubServer server;
	private final Map<String, Integer> views = new ConcurrentHashMap<>();

	/** The service's page of a video, where the pickers find it. */
	static String page(String id) {
		return "http://v.youku.com/v_show/id_" + id + ".html";
	}

	private VideoApi(StubServer server) {
		this.server = server;
	}

	static void register(StubServer server) {
		VideoApi api = new VideoApi(server);
		server.onRaw(PATH + "show_basic.json", request -> {
			Matcher page = PAGE.matcher(request.param("video_url"));
			return api.video(page.find() ? page.group(1) : "");
		});
		server.onRaw(PATH + "show.json", request -> {
			Map<String, Object> video = api.video(request.param("video_id"));
			api.views.merge(request.param("video_id"), 1, Integer::sum);
			video.put("bigThumbnail", server.baseUrl() + THUMBNAILS + video.get("id") + "-big.png");
			return video;
		});
	}

	private Map<String, Object> video(String id) {
		for (Map<String, Object> row : server.catalog.articles) {
			if (String.valueOf(row.get("id")).equals(id) && Integer.valueOf(1).equals(row.get("video"))) {
				return Json.obj("id", id, "title", row.get("title"), "link", page(id),
						"thumbnail", server.baseUrl() + THUMBNAILS + id + ".png", "duration", row.get("videoSeconds"),
						"published", row.get("dateCreated"), "view_count", views.getOrDefault(id, 0));
			}
		}
		throw new StubServer.ApiError(-1, "NOT_FOUND", "no video at this address");
	}
}
