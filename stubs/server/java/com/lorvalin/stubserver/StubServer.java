// The backend replacement for the app's HTTP API, which cannot be had: plain JDK HTTP on 127.0.0.1. Each request
// is a form POST to <base>/<path>; the answer is {"code": 0, "message": "", "data": ...} or an error with its
// code and message, computed from the request and the stored state. Areas register their endpoints in Api classes.
// Pages the app shows in a web view (pages) answer small HTML built from the stored question, goods or comment, and
// the home menu's flash-sale and discount pages from the flash-sale goods and the promotions.
// The video service's thumbnails (VideoApi.THUMBNAILS) and the adverts' pictures (images/advert-<id>.png) answer a PNG;
// the app's other pictures are not served.
package com.lorvalin.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

public final class StubServer {

	/** Thrown by an endpoint to refuse a request with a code and a message. */
	public static final class ApiError extends RuntimeException {
		final int code;
		final String errorCode;

		public ApiError(int code, String errorCode, String message) {
			super(message);
			this.code = code;
			this.errorCode = errorCode;
		}
	}

	private final HttpServer http;
	private final Map<String, Function<Request, Object>> endpoints = new ConcurrentHashMap<>();
	public final Store store = new Store();
	public final Catalog catalog = new Catalog();
	/** The pages the app loads in a web view, by path: their HTML. */
	private final Map<String, Function<Request, String>> pages = Map.of(
			"shoppingProblem/detail", request -> {
				Map<String, Object> question = Catalog.byId(catalog.questions, request.param("id"));
				return page(question.get("title"), question.get("answer"));
			}, "item/description", request -> {
				Map<String, Object> goods = Catalog.byId(catalog.goods, request.param("itemId"));
				return page(goods.get("name"), Catalog.byId(catalog.brands, String.valueOf(goods.get("brandId"))).get("name"),
						Catalog.byId(catalog.categories, String.valueOf(goods.get("categoryId"))).get("name"));
			}, "comment/contentHtml", request -> {
				Map<String, Object> comment = Catalog.byId(catalog.comments, request.param("id"));
				return page(comment.get("name"), comment.get("content"), comment.get("reply"));
			}, "pages/flash-sale", request -> page("Flash sale", catalog.sixty.stream().map(row -> Catalog.byId(catalog.goods,
					String.valueOf(row.get("goodsId"))).get("name") + " \u00a5" + OrdersApi.money((Double) row.get("salePrice"))).toArray()),
			"pages/discounts", request -> page("Discounts", catalog.promotions.stream().map(row -> row.get("name")).toArray()));

	private StubServer(HttpServer http) {
		this.http = http;
		StartApi.register(this);
		AccountApi.register(this);
		CartApi.register(this);
		CategoryApi.register(this);
		HomeApi.register(this);
		GoodsApi.register(this);
		MeApi.register(this);
		WalletApi.register(this);
		CommunityApi.register(this);
		ServiceApi.register(this);
		SearchApi.register(this);
		ShopApi.register(this);
		SixtyApi.register(this);
		RefundApi.register(this);
		AddressApi.register(this);
		OrdersApi.register(this);
		VideoApi.register(this);
	}

	/** Starts on a free port of 127.0.0.1. */
	public static StubServer start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		StubServer server = new StubServer(http);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers an endpoint whose result is sent as "data" of a successful answer. */
	public void on(String path, Function<Request, Object> endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Registers an endpoint that answers its whole map (code 0 added) instead of a "data" member. */
	public void onRaw(String path, Function<Request, Map<String, Object>> endpoint) {
		endpoints.put(path, request -> new Raw(endpoint.apply(request)));
	}

	private static final class Raw {
		final Map<String, Object> body;

		Raw(Map<String, Object> body) {
			this.body = body;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			in.transferTo(buffer);
			body = buffer.toString(StandardCharsets.UTF_8);
		}
		if (path.startsWith(VideoApi.THUMBNAILS) || path.startsWith("images/advert-")) {
			sendPicture(exchange, path);
			return;
		}
		Request request = new Request(path, exchange.getRequestURI().getRawQuery(), body);
		if (pages.containsKey(path)) {
			int status = 200;
			String html;
			try {
				html = pages.get(path).apply(request);
			} catch (ApiError e) {
				status = 404;
				html = page("Not found", e.getMessage());
			}
			send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Function<Request, Object> endpoint = endpoints.get(path);
		Map<String, Object> answer;
		int status = 200;
		if (endpoint == null) {
			status = 404;
			answer = Json.obj("code", -1, "errorCode", "NOT_FOUND", "message", "unknown path " + path);
		} else {
			try {
				Object result = endpoint.apply(request);
				if (result instanceof Raw) {
					answer = Json.obj("code", 0, "message", "");
					answer.putAll(((Raw) result).body);
				} else {
					answer = Json.obj("code", 0, "message", "", "data", result);
				}
			} catch (ApiError e) {
				answer = Json.obj("code", e.code, "errorCode", e.errorCode, "message", e.getMessage());
			}
		}
		send(exchange, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A page of a title and its paragraphs (empty ones left out), their text escaped. */
	private static String page(Object title, Object... paragraphs) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title)).append("</title></head><body><h3>").append(escape(title)).append("</h3>");
		for (Object paragraph : paragraphs) {
			if (!String.valueOf(paragraph).isEmpty()) {
				html.append("<p>").append(escape(paragraph)).append("</p>");
			}
		}
		return html.append("</body></html>").toString();
	}

	private static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A small PNG whose colour follows its path. */
	private static void sendPicture(HttpExchange exchange, String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(path.hashCode() & 0xffffff));
		graphics.fillRect(0, 0, 64, 64);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start();
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}
}
