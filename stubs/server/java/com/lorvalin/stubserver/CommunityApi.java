// Part of the backend replacement (stubs/server): the community — experts and their articles (seed from
// data/experts.tsv, articles.tsv, article_comments.tsv), the square, followed, favourite and expert article lists,
// likes, favourites, follows, comments and replies, publishing and editing articles, image upload, the users'
// community messages and the expert application. The app's community screens read an answer's "model" and
// "totalRecord" some inside "data", some from the whole answer, so both carry them.
package com.lorvalin.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class CommunityApi {

	private static final class Article {
		String id, userId, nickname, title, imgUrl, videoUrl, tags, text, date;
		int views;
		final Set<String> goods = new HashSet<>(), favorites = new HashSet<>();
	}

	private static final class Comment {
		String id, articleId, fatherId, userId, nickname, to, text, date;
	}

	private final StubServer server;
	/** Experts by user name: nickname and intro. */
	private final Map<String, Map<String, Object>> experts = new LinkedHashMap<>();
	/** Newest first. */
	private final List<Article> articles = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	/** The experts each user follows. */
	private final Map<String, Set<String>> follows = new HashMap<>();
	/** Each user's community messages, newest first. */
	private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
	/** Each user's expert application: its fields, status (IN, PASS, NOPASS, STOP) and reason. */
	private final Map<String, Map<String, Object>> applications = new HashMap<>();
	private int nextId = 1000;

	private CommunityApi(StubServer server) {
		this.server = server;
		Catalog catalog = server.catalog;
		for (Map<String, Object> row : catalog.experts) {
			experts.put(String.valueOf(row.get("id")), row);
		}
		for (Map<String, Object> row : catalog.articles) {
			Article a = new Article();
			a.id = String.valueOf(row.get("id"));
			a.userId = String.valueOf(row.get("userId"));
			a.nickname = String.valueOf(experts.get(a.userId).get("nickname"));
			a.title = String.valueOf(row.get("title"));
			a.tags = String.valueOf(row.get("tags"));
			a.imgUrl = server.baseUrl() + "images/article/" + a.id + ".jpg";
			a.videoUrl = "1".equals(String.valueOf(row.get("video"))) ? VideoApi.page(a.id) : "";
			List<Object> paragraphs = new ArrayList<>();
			for (String p : String.valueOf(row.get("body")).split(" \\| ")) {
				paragraphs.add(Json.obj("type", paragraphs.isEmpty() ? "text" : "TEXT", "value", p));
			}
			a.text = Json.write(Json.obj("text", paragraphs));
			a.date = String.valueOf(row.get("dateCreated"));
			articles.add(0, a);
		}
		articles.sort((x, y) -> y.date.compareTo(x.date));
		for (Map<String, Object> row : catalog.articleComments) {
			Comment c = new Comment();
			c.id = String.valueOf(row.get("id"));
			c.articleId = String.valueOf(row.get("articleId"));
			c.fatherId = String.valueOf(row.get("fatherId"));
			c.userId = String.valueOf(row.get("userId"));
			c.nickname = String.valueOf(row.get("nickname"));
			c.to = "";
			c.text = String.valueOf(row.get("comment"));
			c.date = String.valueOf(row.get("dateCreated"));
			comments.add(c);
		}
	}

	static void register(StubServer server) {
		CommunityApi api = new CommunityApi(server);
		server.onRaw("community/checkDr", request -> {
			Store.User user = server.store.user(request);
			Map<String, Object> application = api.applications.get(user.username);
			boolean dr = api.experts.containsKey(user.username);
			Map<String, Object> answer = answer(Json.obj("isDr", dr, "userId", user.username, "nickname", user.nickname,
					"status", application != null ? application.get("status") : dr ? "PASS" : ""), 1);
			if (!dr) {
				// the check fails for a user who is not an expert; the model still tells the application's status
				answer.putAll(Json.obj("code", -3, "errorCode", "NOT_DR", "message", "not an expert"));
			}
			return answer;
		});
		server.onRaw("community/squareArticleList", request -> api.articleList(request, api.viewer(request), a -> true));
		server.onRaw("community/focusArticleList", request -> {
			Store.User user = server.store.user(request);
			return api.articleList(request, user, a -> api.followed(user.username).contains(a.userId));
		});
		server.onRaw("community/favoriteArticleList", request -> {
			Store.User user = server.store.user(request);
			return api.articleList(request, user, a -> a.favorites.contains(user.username));
		});
		server.onRaw("community/drArticleList", request -> {
			String expert = api.expert(request.param("userId"));
			return api.articleList(request, api.viewer(request), a -> a.userId.equals(expert));
		});
		server.onRaw("community/articleDetail", request -> {
			Article a = api.article(request.param("articleId"));
			a.views++;
			return answer(api.entry(a, api.viewer(request)), 1);
		});
		server.onRaw("community/good", request -> api.toggle(server.store.user(request), request, true));
		server.onRaw("community/favorite", request -> api.toggle(server.store.user(request), request, false));
		server.onRaw("community/focus", request -> {
			Store.User user = server.store.user(request);
			String expert = api.expert(request.param("drUserId"));
			Set<String> followed = api.followed(user.username);
			boolean on = followed.add(expert);
			if (!on) {
				followed.remove(expert);
			} else {
				api.message(expert, user.nickname, "FOCUS", "", "");
			}
			return answer(Json.obj("status", on ? "ON" : "OFF"), 1);
		});
		server.onRaw("community/commentList", request -> {
			Article a = api.article(request.param("articleId"));
			List<Object> list = new ArrayList<>();
			List<Comment> mains = api.comments(c -> c.articleId.equals(a.id) && c.fatherId.equals("0"));
			for (Comment main : page(mains, request)) {
				List<Comment> replies = api.replies(main.id);
				List<Object> second = new ArrayList<>();
				for (Comment r : replies.subList(0, Math.min(5, replies.size()))) {
					second.add(json(r));
				}
				list.add(Json.obj("main", json(main), "second", second, "secondTotalRecord", replies.size()));
			}
			return answer(list, mains.size());
		});
		server.onRaw("community/secondCommentList", request -> {
			List<Comment> replies = api.replies(request.param("mainCommentId"));
			List<Object> list = new ArrayList<>();
			for (Comment r : page(replies, request)) {
				list.add(json(r));
			}
			return answer(list, replies.size());
		});
		server.onRaw("community/saveComment", request -> {
			Store.User user = server.store.user(request);
			Article a = api.article(request.param("articleId"));
			Comment c = new Comment();
			c.text = required(request, "comment");
			c.fatherId = "0";
			if (!request.param("mainCommentId").isEmpty()) {
				Comment target = api.comments(x -> x.id.equals(request.param("mainCommentId"))).stream().findFirst()
						.orElseThrow(() -> new StubServer.ApiError(-4, "NOT_FOUND", "no such comment"));
				c.fatherId = target.fatherId.equals("0") ? target.id : target.fatherId;
			}
			c.id = String.valueOf(api.nextId++);
			c.articleId = a.id;
			c.userId = user.username;
			c.nickname = user.nickname;
			c.to = request.param("to");
			c.date = now();
			api.comments.add(c);
			api.message(a.userId, user.nickname, "COMMENT", a.id, c.text);
			return answer(Json.obj("id", c.id), 1);
		});
		server.onRaw("community/saveArticle", request -> {
			Store.User user = server.store.user(request);
			Article a = new Article();
			a.id = String.valueOf(api.nextId++);
			a.userId = user.username;
			Map<String, Object> expert = api.experts.get(user.username);
			a.nickname = expert == null ? user.nickname : String.valueOf(expert.get("nickname"));
			a.date = now();
			api.fill(a, request);
			api.articles.add(0, a);
			return answer(Json.obj("id", a.id), 1);
		});
		server.onRaw("community/updateArticle", request -> {
			Store.User user = server.store.user(request);
			Article a = api.article(request.param("articleId"));
			if (!a.userId.equals(user.username)) {
				throw new StubServer.ApiError(-5, "FORBIDDEN", "only the author may edit an article");
			}
			api.fill(a, request);
			return answer(Json.obj("id", a.id), 1);
		});
		server.onRaw("community/uploadArticleImg", request -> {
			server.store.user(request);
			return answer(Json.obj("imgUrl", server.baseUrl() + "images/article/upload-" + api.nextId++ + ".jpg"), 1);
		});
		server.onRaw("community/messageList", request -> {
			List<Map<String, Object>> list = api.messages.getOrDefault(server.store.user(request).username, new ArrayList<>());
			return answer(new ArrayList<Object>(page(list, request)), list.size());
		});
		server.onRaw("community/drList", request -> {
			Store.User viewer = api.viewer(request);
			List<Object> list = new ArrayList<>();
			List<String> ids = new ArrayList<>(api.experts.keySet());
			for (String id : page(ids, request)) {
				list.add(api.expertJson(id, viewer));
			}
			return answer(list, ids.size());
		});
		server.onRaw("community/drDetail", request -> {
			Store.User viewer = api.viewer(request);
			Map<String, Object> dr = api.expertJson(api.expert(request.param("userId")), viewer);
			dr.put("self", viewer != null && viewer.username.equals(dr.get("userId")));
			return answer(dr, 1);
		});
		server.onRaw("community/drStatus", request -> {
			Store.User user;
			try {
				user = server.store.user(request);
			} catch (StubServer.ApiError e) {
				throw new StubServer.ApiError(400403, "ACCESS_TOKEN_INVALID", "please log in again");
			}
			Map<String, Object> application = api.applications.get(user.username);
			Map<String, Object> model = Json.obj("status", api.experts.containsKey(user.username) ? "PASS" : "", "reason", "");
			if (application != null) {
				model.putAll(Json.obj("status", application.get("status"), "reason", application.get("reason"), "drDetail",
						application));
			}
			return Json.obj("code", 100001, "data", Json.obj("model", model));
		});
		server.onRaw("community/applyDr", request -> {
			Store.User user = server.store.user(request);
			if (api.experts.containsKey(user.username)) {
				throw new StubServer.ApiError(-3, "ALREADY_DR", "you are an expert already");
			}
			Map<String, Object> old = api.applications.get(user.username);
			if (old != null && "IN".equals(old.get("status"))) {
				throw new StubServer.ApiError(-3, "APPLY_IN", "your application is being reviewed");
			}
			Map<String, Object> application = new LinkedHashMap<>();
			for (String field : new String[] { "name", "nickname", "idCode", "mobile" }) {
				application.put(field, required(request, field));
			}
			for (String field : new String[] { "weixin", "weibo", "qq", "otherPlatform", "reason" }) {
				application.put(field, request.param(field));
			}
			application.put("status", "IN");
			api.applications.put(user.username, application);
			return answer(Json.obj("status", "IN"), 1);
		});
	}

	/** The model and its count, inside "data" and beside it. */
	private static Map<String, Object> answer(Object model, int total) {
		return Json.obj("data", Json.obj("model", model, "totalRecord", total), "model", model, "totalRecord", total);
	}

	private static String required(Request request, String name) {
		if (request.param(name).isEmpty()) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", name + " is required");
		}
		return request.param(name);
	}

	private static <T> List<T> page(List<T> list, Request request) {
		int offset = Math.max(0, request.intParam("offset", 0));
		int max = Math.max(0, request.intParam("max", 10));
		return list.subList(Math.min(offset, list.size()), Math.min(offset + max, list.size()));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The signed-in user when the request has a token (refused when the token is unknown), else null. */
	private Store.User viewer(Request request) {
		return request.param("token").isEmpty() ? null : server.store.user(request);
	}

	private Set<String> followed(String username) {
		return follows.computeIfAbsent(username, k -> new HashSet<>());
	}

	private String expert(String userId) {
		if (!experts.containsKey(userId)) {
			throw new StubServer.ApiError(-4, "NOT_FOUND", "no such expert: " + userId);
		}
		return userId;
	}

	private Article article(String id) {
		for (Article a : articles) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		throw new StubServer.ApiError(-4, "NOT_FOUND", "no such article: " + id);
	}

	private List<Comment> comments(Predicate<Comment> which) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : comments) {
			if (which.test(c)) {
				list.add(c);
			}
		}
		return list;
	}

	private List<Comment> replies(String mainId) {
		return comments(c -> c.fatherId.equals(mainId));
	}

	private Map<String, Object> articleList(Request request, Store.User viewer, Predicate<Article> which) {
		List<Article> list = new ArrayList<>();
		for (Article a : articles) {
			if (which.test(a)) {
				list.add(a);
			}
		}
		List<Object> model = new ArrayList<>();
		for (Article a : page(list, request)) {
			model.add(entry(a, viewer));
		}
		return answer(model, list.size());
	}

	/** An article with the viewer's state: following its author, liking and favouring it, and being its author. */
	private Map<String, Object> entry(Article a, Store.User viewer) {
		String me = viewer == null ? "" : viewer.username;
		return Json.obj("article", Json.obj("id", a.id, "userId", a.userId, "nickname", a.nickname, "userPic", "", "title",
				a.title, "imgUrl", a.imgUrl, "text", a.text, "videoUrl", a.videoUrl, "isVideo", !a.videoUrl.isEmpty(),
				"tags", a.tags, "viewNum", a.views, "commentNum", comments(c -> c.articleId.equals(a.id)).size(),
				"goodNum", a.goods.size(), "favoriteNum", a.favorites.size(), "dateCreated", a.date), "followDr",
				followed(me).contains(a.userId), "good", a.goods.contains(me), "favorite", a.favorites.contains(me),
				"self", a.userId.equals(me));
	}

	private static Map<String, Object> json(Comment c) {
		return Json.obj("id", c.id, "nickname", c.nickname, "userPic", "", "fatherCommentId", c.fatherId.equals("0") ? ""
				: c.fatherId, "from", c.userId, "to", c.to, "comment", c.text, "category", c.fatherId.equals("0") ? "MAIN"
						: "SECOND", "status", "OK", "dateCreated", c.date);
	}

	private Map<String, Object> expertJson(String id, Store.User viewer) {
		int fans = 0;
		for (Set<String> followed : follows.values()) {
			fans += followed.contains(id) ? 1 : 0;
		}
		int count = 0;
		for (Article a : articles) {
			count += a.userId.equals(id) ? 1 : 0;
		}
		return Json.obj("userId", id, "nickname", experts.get(id).get("nickname"), "userPic", "", "intro",
				experts.get(id).get("intro"), "articleNum", count, "fansNum", fans, "focus",
				viewer != null && followed(viewer.username).contains(id));
	}

	/** Likes (good) or favours the article, or takes it back; its author hears of a new one. */
	private Map<String, Object> toggle(Store.User user, Request request, boolean good) {
		Article a = article(request.param("articleId"));
		Set<String> set = good ? a.goods : a.favorites;
		boolean on = set.add(user.username);
		if (!on) {
			set.remove(user.username);
		} else {
			message(a.userId, user.nickname, good ? "GOOD" : "FAVORITE", a.id, "");
		}
		return answer(Json.obj("status", on ? "ON" : "OFF"), 1);
	}

	private void message(String to, String from, String type, String articleId, String summary) {
		messages.computeIfAbsent(to, k -> new ArrayList<>()).add(0, Json.obj("nickname", from, "userPic", "", "type", type,
				"articleId", articleId, "summary", summary, "dateCreated", now()));
	}

	/** An article's fields from the editor: title and body are required; no video link means no video; tags not sent stay. */
	private void fill(Article a, Request request) {
		a.title = required(request, "title");
		a.text = required(request, "text");
		a.imgUrl = request.param("imgUrl");
		a.tags = request.params.containsKey("tags") || a.tags == null ? request.param("tags") : a.tags;
		a.videoUrl = request.param("videoUrl");
	}
}
