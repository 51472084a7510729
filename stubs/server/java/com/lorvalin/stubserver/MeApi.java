// Part of the backend replacement (stubs/server): the me tab — a user's profile (nickname, sex, birthday, skin, hair)
// and avatar, the user's messages, and the app's latest release for the update check.
package com.lorvalin.stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeApi {

	private static final Map<StubServer, MeApi> STATES = Collections.synchronizedMap(new WeakHashMap<>());
	private static final List<String> SKINS = Arrays.asList("ALL", "DRYNESS", "SENSITIVE", "OILY", "MIX", "NEUTER");
	private static final List<String> HAIRS = Arrays.asList("ALL", "OILY", "DRYNESS");

	/** Each user's profile fields beyond the account (sex, birthday, skin, hair, headPic). */
	private final Map<Store.User, Map<String, Object>> profiles = new ConcurrentHashMap<>();
	private final Map<Store.User, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
	private String releaseVersion = "";
	private String releaseUrl = "";

	public static MeApi of(StubServer server) {
		return STATES.get(server);
	}

	/** Publishes a release: versions above the app's are offered with their download URL. */
	public void release(String version, String url) {
		releaseVersion = version;
		releaseUrl = url;
	}

	/** Sends the user a message (what the other areas do on an order, a refund, a coupon ...). */
	public void send(Store.User user, String title, String content) {
		messages.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(0, Json.obj("title", title, "content",
				content, "date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
	}

	private Map<String, Object> profile(Store.User user) {
		return profiles.computeIfAbsent(user, u -> Json.obj("sex", "", "birthday", "", "skin", "ALL", "hair", "ALL"));
	}

	static void register(StubServer server) {
		MeApi api = new MeApi();
		STATES.put(server, api);
		server.store.profile.add((user, json) -> {
			json.put("myMessageCount", api.messages.getOrDefault(user, List.of()).size());
			Object head = api.profile(user).get("headPic");
			if (head != null) {
				json.put("headPic", head);
			}
		});
		server.on("user/headPhoto", request -> {
			Store.User user = server.store.user(request);
			String file = request.param("image");
			if (file.isEmpty()) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "no picture sent");
			}
			api.profile(user).put("headPic", server.baseUrl() + "images/head/" + file);
			return Json.obj("headPic", api.profile(user).get("headPic"));
		});
		server.on("personalSet/getPersonalInfor", request -> {
			Store.User user = server.store.user(request);
			Map<String, Object> model = Json.obj("nickname", user.nickname);
			model.putAll(api.profile(user));
			model.remove("headPic");
			return Json.obj("model", model);
		});
		server.on("personalSet/savePersonalInfor", request -> {
			Store.User user = server.store.user(request);
			String sex = request.param("sex");
			if (!SKINS.contains(request.param("skin")) || !HAIRS.contains(request.param("hair"))
					|| !Arrays.asList("", "0", "1").contains(sex)) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "unknown sex, skin or hair");
			}
			String birthday = "";
			if (!request.param("year").isEmpty()) {
				try {
					birthday = LocalDate.of(request.intParam("year", 0), request.intParam("month", 0),
							request.intParam("day", 0)).toString();
				} catch (RuntimeException e) {
					throw new StubServer.ApiError(-2, "PARAM_INVALID", "invalid birthday");
				}
			}
			if (!request.param("nickname").isEmpty()) {
				user.nickname = request.param("nickname");
			}
			Map<String, Object> profile = api.profile(user);
			profile.putAll(Json.obj("sex", sex, "birthday", birthday, "skin", request.param("skin"), "hair",
					request.param("hair")));
			return Json.obj();
		});
		server.on("message/mine", request -> Json.obj("result",
				new ArrayList<>(api.messages.getOrDefault(server.store.user(request), List.of()))));
		server.on("version/check", request -> {
			boolean newer = compare(api.releaseVersion, request.param("version")) > 0;
			return Json.obj("hasNew", newer, "version", api.releaseVersion, "url", newer ? api.releaseUrl : "");
		});
	}

	/** Compares dotted versions part by part ("2.10" is above "2.9"); an empty one is below all. */
	static int compare(String a, String b) {
		String[] x = a.isEmpty() ? new String[0] : a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : -1, i < y.length ? Integer.parseInt(y[i]) : -1);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
