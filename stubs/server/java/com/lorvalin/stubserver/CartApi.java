// Part of the backend replacement (stubs/server): carts — one per signed-in user, or per cart id for a guest (a guest's
// cart joins the user's at the first request with a token) — with their lines grouped by shop under the shop's
// promotions (full reduce, full gift, N goods for a group price) from the seed; shop coupons and receiving them.
package com.lorvalin.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiFunction;

public final class CartApi {

	/** One cart: its lines in the order they were added. */
	public static final class Cart {
		public final long id;
		public final List<Line> lines = new ArrayList<>();
		Store.User owner;

		Cart(long id) {
			this.id = id;
		}

		public int count() {
			return lines.stream().mapToInt(line -> line.count).sum();
		}
	}

	/** A cart line (the app's cart detail): a SKU (skus.tsv, or the goods itself when it has none), its goods and count. */
	public static final class Line {
		public final long id;
		public final Map<String, Object> goods, sku;
		public int count;

		Line(long id, Map<String, Object> goods, Map<String, Object> sku) {
			this.id = id;
			this.goods = goods;
			this.sku = sku;
		}
	}

	private static final Map<StubServer, CartApi> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	private final StubServer server;
	private final Map<Long, Cart> carts = new HashMap<>();
	private final Map<Store.User, Cart> userCarts = new HashMap<>();
	/** The users who received each coupon. */
	private final Map<String, Set<Store.User>> received = new HashMap<>();
	private long nextId = 1000;
	/** The goods lines (goodsId, count) of a user's order, for buying it again; the orders area sets it. */
	public BiFunction<Store.User, String, List<Map<String, Object>>> orderLines = (user, orderId) -> {
		throw new StubServer.ApiError(-4, "NOT_FOUND", "no such order: " + orderId);
	};

	private CartApi(StubServer server) {
		this.server = server;
	}

	public static CartApi of(StubServer server) {
		return STATES.get(server);
	}

	static void register(StubServer server) {
		CartApi api = new CartApi(server);
		STATES.put(server, api);
		server.on("cart/buy", request -> api.summary(api.add(api.cart(request), request.param("skuId"),
				count(request, "num"))));
		server.on("cart/taocanBuy", request -> {
			Cart cart = api.cart(request);
			for (int i = 1; !request.param("skuId" + i).isEmpty(); i++) {
				api.add(cart, request.param("skuId" + i), count(request, "num"));
			}
			return api.summary(cart);
		});
		server.on("cart/add/one", request -> {
			Cart cart = api.cart(request);
			for (Map<String, Object> line : api.orderLines.apply(server.store.user(request), request.param("orderId"))) {
				api.add(cart, String.valueOf(line.get("goodsId")), ((Number) line.get("count")).intValue());
			}
			return api.summary(cart);
		});
		server.on("cart/indexV4", request -> api.answer(api.cart(request)));
		server.on("cart/add", request -> {
			Cart cart = api.cart(request);
			Line line = api.line(cart, request.param("cartDetailId"));
			api.checkStock(line.sku, count(request, "itemCount"));
			line.count = count(request, "itemCount");
			return api.answer(cart);
		});
		server.on("cart/deleteV2", request -> {
			Cart cart = api.cart(request);
			List<Line> gone = new ArrayList<>();
			for (String id : request.param("cartDetailIds").split(",")) {
				if (!id.trim().isEmpty()) {
					gone.add(api.line(cart, id.trim()));
				}
			}
			if (gone.isEmpty()) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "no cart lines given");
			}
			api.remove(cart, gone);
			return api.answer(cart);
		});
		server.on("store/coupons", request -> {
			Store.User user = request.param("token").isEmpty() ? null : server.store.user(request);
			List<Object> coupons = new ArrayList<>();
			for (Map<String, Object> coupon : Catalog.where(server.catalog.coupons, "shopId",
					Catalog.byId(server.catalog.shops, request.param("storeNum")).get("id"))) {
				Map<String, Object> json = new LinkedHashMap<>(coupon);
				json.put("received", api.receivers(coupon).contains(user));
				coupons.add(json);
			}
			return Json.obj("coupons", coupons);
		});
		server.on("coupon/receive", request -> {
			Store.User user = server.store.user(request);
			Map<String, Object> coupon = Catalog.where(server.catalog.coupons, "id", request.param("id")).stream()
					.filter(c -> String.valueOf(c.get("shopId")).equals(request.param("storeId"))).findFirst()
					.orElseThrow(() -> new StubServer.ApiError(-4, "COUPON_NONEXISTENCE", "no such coupon"));
			if (!api.receivers(coupon).add(user)) {
				throw new StubServer.ApiError(-6, "COUPON_ALREADY_RECEIVE", "coupon already received");
			}
			return Json.obj("id", coupon.get("id"));
		});
	}

	private static int count(Request request, String name) {
		int count = request.intParam(name, 0);
		if (count < 1) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", name + " must be at least 1");
		}
		return count;
	}

	private synchronized Set<Store.User> receivers(Map<String, Object> coupon) {
		return received.computeIfAbsent(String.valueOf(coupon.get("id")), id -> new HashSet<>());
	}

	/** Whether the user has received the coupon (the shop screen's coupon states). */
	public boolean hasReceived(Map<String, Object> coupon, Store.User user) {
		return receivers(coupon).contains(user);
	}

	/**
	 * The cart of the request: the signed-in user's (a guest cart named by cartId joins it), else the guest cart of
	 * cartId, else a new one. A token that is no longer valid is refused.
	 */
	public synchronized Cart cart(Request request) {
		Store.User user = request.param("token").isEmpty() ? null : server.store.user(request);
		Cart named = null;
		try {
			named = carts.get(Long.parseLong(request.param("cartId")));
		} catch (NumberFormatException e) {
			// no cart named
		}
		if (named != null && named.owner != null && named.owner != user) {
			named = null;
		}
		if (user == null) {
			return named != null ? named : newCart();
		}
		Cart own = userCarts.get(user);
		if (own == null) {
			own = named != null ? named : newCart();
			own.owner = user;
			userCarts.put(user, own);
		} else if (named != null && named != own) {
			for (Line line : named.lines) {
				put(own, line.goods, line.sku, line.count);
			}
			carts.remove(named.id);
		}
		return own;
	}

	/** The user's cart (a new one when the user has none yet). */
	public synchronized Cart cartOf(Store.User user) {
		return userCarts.computeIfAbsent(user, u -> {
			Cart cart = newCart();
			cart.owner = u;
			return cart;
		});
	}

	private Cart newCart() {
		Cart cart = new Cart(nextId++);
		carts.put(cart.id, cart);
		return cart;
	}

	/** Adds count of the SKU skuId (of skus.tsv, else a goods id of the catalogue) to the cart, within its stock. */
	public synchronized Cart add(Cart cart, String skuId, int count) {
		Map<String, Object> sku = sku(skuId);
		Map<String, Object> goods = goodsOf(sku);
		int inCart = cart.lines.stream().filter(line -> line.sku == sku).mapToInt(line -> line.count).sum();
		checkStock(sku, inCart + count);
		put(cart, goods, sku, count);
		return cart;
	}

	/** The SKU skuId of skus.tsv, else the goods of that id, which stands for its own single SKU. */
	Map<String, Object> sku(String skuId) {
		List<Map<String, Object>> skus = Catalog.where(server.catalog.skus, "id", skuId);
		return skus.isEmpty() ? Catalog.byId(server.catalog.goods, skuId) : skus.get(0);
	}

	/** The goods of a SKU of sku(). */
	Map<String, Object> goodsOf(Map<String, Object> sku) {
		return sku.containsKey("goodsId") ? Catalog.byId(server.catalog.goods, String.valueOf(sku.get("goodsId"))) : sku;
	}

	private void put(Cart cart, Map<String, Object> goods, Map<String, Object> sku, int count) {
		for (Line line : cart.lines) {
			if (line.sku == sku) {
				line.count += count;
				return;
			}
		}
		Line line = new Line(nextId++, goods, sku);
		line.count = count;
		cart.lines.add(line);
	}

	private void checkStock(Map<String, Object> goods, int count) {
		if (count > (Integer) goods.get("stock")) {
			throw new StubServer.ApiError(-5, "STOCK_NOT_ENOUGH", "only " + goods.get("stock") + " in stock");
		}
	}

	/** The line of the cart with the id; refused when there is none. */
	public synchronized Line line(Cart cart, String id) {
		for (Line line : cart.lines) {
			if (String.valueOf(line.id).equals(id)) {
				return line;
			}
		}
		throw new StubServer.ApiError(-4, "NOT_FOUND", "no such cart line: " + id);
	}

	public synchronized void remove(Cart cart, List<Line> lines) {
		cart.lines.removeAll(lines);
	}

	private Map<String, Object> summary(Cart cart) {
		return Json.obj("cartId", cart.id, "cartNum", cart.count());
	}

	/** The cart as the cart screen reads it: per shop its plain lines and the blocks of its promotions. */
	private synchronized Map<String, Object> answer(Cart cart) {
		Map<Object, List<Line>> byShop = new LinkedHashMap<>();
		for (Line line : cart.lines) {
			byShop.computeIfAbsent(line.goods.get("shopId"), shop -> new ArrayList<>()).add(line);
		}
		List<Object> shops = new ArrayList<>();
		for (Map.Entry<Object, List<Line>> entry : byShop.entrySet()) {
			Map<String, Object> shop = Catalog.byId(server.catalog.shops, String.valueOf(entry.getKey()));
			List<Line> rest = new ArrayList<>(entry.getValue());
			Map<String, Object> block = Json.obj("store", Json.obj("id", String.valueOf(shop.get("id")),
					"storeName", shop.get("name"), "storeNum", String.valueOf(shop.get("id")), "logoUrl", "",
					"hasCoupon", !Catalog.where(server.catalog.coupons, "shopId", shop.get("id")).isEmpty()));
			List<Object> gifts = new ArrayList<>();
			List<Object> reduces = new ArrayList<>();
			for (Map<String, Object> promotion : Catalog.where(server.catalog.promotions, "shopId", shop.get("id"))) {
				List<String> ids = Arrays.asList(String.valueOf(promotion.get("goodsIds")).split(","));
				List<Line> in = new ArrayList<>();
				for (Line line : rest) {
					if (ids.contains(String.valueOf(line.goods.get("id")))) {
						in.add(line);
					}
				}
				if (in.isEmpty()) {
					continue;
				}
				rest.removeAll(in);
				String type = String.valueOf(promotion.get("type"));
				List<Object> details = items(in, type);
				String[][] tiers = tiers(promotion);
				if (type.equals("NYNJ")) {
					block.put("nynjActivity", Json.obj("id", String.valueOf(promotion.get("id")), "activityName",
							promotion.get("name"), "itemCount", Integer.parseInt(tiers[0][0]), "nynjPrice",
							money(Double.parseDouble(tiers[0][1])), "wapUrl", "", "detail4AppList", details));
					continue;
				}
				List<Object> conditions = new ArrayList<>();
				for (String[] tier : tiers) {
					if (type.equals("FULLGIFT")) {
						Map<String, Object> gift = item(null, Catalog.byId(server.catalog.goods, tier[1]), 1, type);
						gift.put("activityName", promotion.get("name"));
						gift.put("fulfill", tier[0]);
						conditions.add(gift);
					} else {
						conditions.add(Json.obj("fulfill", tier[0], "reduce", tier[1]));
					}
				}
				(type.equals("FULLGIFT") ? gifts : reduces).add(Json.obj("id", String.valueOf(promotion.get("id")),
						"name", promotion.get("name"), "wapUrl", "", "conditions", conditions, "detail4AppList", details));
			}
			block.put("detail4AppList", items(rest, "NORMAL"));
			block.put("fullGiftActivities", gifts);
			block.put("fullReduceActivities", reduces);
			shops.add(block);
		}
		return Json.obj("cartId", String.valueOf(cart.id), "cartList", shops, "total", cart.count());
	}

	private static String[][] tiers(Map<String, Object> promotion) {
		String[] parts = String.valueOf(promotion.get("tiers")).split(",");
		String[][] tiers = new String[parts.length][];
		for (int i = 0; i < parts.length; i++) {
			tiers[i] = parts[i].split(":");
		}
		return tiers;
	}

	private static List<Object> items(List<Line> lines, String activityType) {
		List<Object> items = new ArrayList<>();
		for (Line line : lines) {
			items.add(item(line, line.goods, line.count, activityType));
		}
		return items;
	}

	private static Map<String, Object> item(Line line, Map<String, Object> goods, int count, String activityType) {
		Map<String, Object> sku = line == null ? goods : line.sku;
		int stock = (Integer) sku.get("stock");
		return Json.obj("cartDetailId", line == null ? "" : String.valueOf(line.id), "skuId",
				String.valueOf(sku.get("id")), "itemId", String.valueOf(goods.get("id")), "title", goods.get("name"),
				"specification", sku.getOrDefault("desc", ""), "price", money(((Number) sku.get("price")).doubleValue()),
				"marketPrice", money(((Number) goods.get("marketPrice")).doubleValue()), "count", count, "storage", stock,
				"status", stock > 0 ? "NORMAL" : "STOCKOUT", "activityType", activityType, "picUrl", "");
	}

	private static String money(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}
}
