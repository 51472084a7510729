// Part of the backend replacement (stubs/server): a user's coupons (shop, platform "red bag" and goods coupons: unused,
// used, expired), coupon exchange codes, the balance and lizi-coin records, bonus sharing of an order and the
// monthly free gifts of the privileged levels.
package com.lorvalin.stubserver;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

public final class WalletApi {

	/** One user's coupons, balance and coin records (newest first) and the gifts taken by month. */
	private static final class Wallet {
		final List<Map<String, Object>> coupons = new CopyOnWriteArrayList<>();
		final List<Map<String, Object>> balance = new CopyOnWriteArrayList<>();
		final List<Map<String, Object>> coins = new CopyOnWriteArrayList<>();
		final Map<String, YearMonth> gifts = new ConcurrentHashMap<>();
	}

	private static final Map<StubServer, WalletApi> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	private final StubServer server;
	private final Map<Store.User, Wallet> wallets = new ConcurrentHashMap<>();
	private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
	private final AtomicLong ids = new AtomicLong(100);
	/** The paid total of a user's order, for sharing its bonus; the orders area sets it. */
	public BiFunction<Store.User, String, Double> orderTotal = (user, orderId) -> {
		throw new StubServer.ApiError(-4, "NOT_FOUND", "no such order: " + orderId);
	};

	private WalletApi(StubServer server) {
		this.server = server;
	}

	public static WalletApi of(StubServer server) {
		return STATES.get(server);
	}

	private Wallet wallet(Store.User user) {
		return wallets.computeIfAbsent(user, u -> new Wallet());
	}

	/** Gives the user a coupon of kind (shop, platform, goods), valid from today for days (ended when negative). */
	public Map<String, Object> give(Store.User user, String kind, int money, int limitMoney, int days, String title,
			Object shopId, Object goodsId) {
		LocalDate today = LocalDate.now();
		Map<String, Object> coupon = Json.obj("id", ids.incrementAndGet(), "kind", kind, "couponType",
				kind.equals("goods") ? "3" : kind.equals("platform") ? "2" : "1", "money", money, "limitMoney", limitMoney,
				"notLessMoney", limitMoney, "title", title, "begin", today.minusDays(Math.max(0, -days)).toString(), "end",
				today.plusDays(days).toString(), "used", false, "storeName", "", "itemTitle", "", "itemPicUrl", "");
		if (!String.valueOf(shopId).isEmpty()) {
			coupon.put("storeName", Catalog.byId(server.catalog.shops, String.valueOf(shopId)).get("name"));
			coupon.put("title", coupon.get("storeName") + ": " + title);
		}
		if (!String.valueOf(goodsId).isEmpty()) {
			coupon.put("itemTitle", Catalog.byId(server.catalog.goods, String.valueOf(goodsId)).get("name"));
			coupon.put("itemPicUrl", server.baseUrl() + "images/goods-" + goodsId + ".png");
			coupon.put("title", title + ": " + coupon.get("itemTitle"));
		}
		wallet(user).coupons.add(0, coupon);
		return coupon;
	}

	/** Marks a coupon of the user used (what paying an order with it does). */
	public void use(Store.User user, Object couponId) {
		coupon(user, couponId).put("used", true);
	}

	/** Adds money to (or, negative, takes it from) the user's balance, with the record's type and value. */
	public void credit(Store.User user, double money, String type, String value) {
		wallet(user).balance.add(0, record(money, type, value));
	}

	/** Adds lizi coins to (or, negative, takes them from) the user. */
	public void coins(Store.User user, int amount, String type, String value) {
		wallet(user).coins.add(0, record(amount, type, value));
	}

	private Map<String, Object> record(double amount, String type, String value) {
		return Json.obj("id", ids.incrementAndGet(), "tradeMoney", amount == Math.rint(amount)
				? String.valueOf((long) Math.abs(amount)) : String.format("%.2f", Math.abs(amount)), "amount", amount,
				"status", amount < 0 ? "reduce" : "add", "value", value, "date", LocalDate.now().toString(), "type", type);
	}

	private static double sum(List<Map<String, Object>> records) {
		return records.stream().mapToDouble(r -> ((Number) r.get("amount")).doubleValue()).sum();
	}

	/** NOTUSED, USED or EXPIRED. */
	private static String status(Map<String, Object> coupon) {
		return Boolean.TRUE.equals(coupon.get("used")) ? "USED"
				: LocalDate.parse((String) coupon.get("end")).isBefore(LocalDate.now()) ? "EXPIRED" : "NOTUSED";
	}

	List<Object> coupons(Store.User user, String kind, boolean unused) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> coupon : wallet(user).coupons) {
			if (coupon.get("kind").equals(kind) && status(coupon).equals("NOTUSED") == unused) {
				Map<String, Object> json = Json.obj("status", status(coupon));
				json.putAll(coupon);
				list.add(json);
			}
		}
		return list;
	}

	private Map<String, Object> coupon(Store.User user, Object id) {
		return wallet(user).coupons.stream().filter(c -> String.valueOf(c.get("id")).equals(String.valueOf(id)))
				.findFirst().orElseThrow(() -> new StubServer.ApiError(-4, "COUPON_NONEXISTENCE", "no such coupon"));
	}

	static void register(StubServer server) {
		WalletApi api = new WalletApi(server);
		STATES.put(server, api);
		server.store.profile.add((user, json) -> {
			Wallet wallet = api.wallet(user);
			json.put("money", String.format("%.2f", sum(wallet.balance)));
			json.put("integral", (int) sum(wallet.coins));
			json.put("redBag", api.coupons(user, "platform", true).size());
			json.put("couponCount", api.coupons(user, "shop", true).size() + api.coupons(user, "goods", true).size());
		});
		server.on("coupon/mine", request -> {
			String kind = request.param("kind");
			if (!List.of("shop", "platform", "goods").contains(kind)) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "unknown coupon kind");
			}
			return Json.obj("result", api.coupons(server.store.user(request), kind, !request.param("status").equals("invalid")));
		});
		server.on("coupon/clear", request -> {
			Store.User user = server.store.user(request);
			int before = api.wallet(user).coupons.size();
			api.wallet(user).coupons.removeIf(c -> c.get("kind").equals(request.param("kind")) && !status(c).equals("NOTUSED"));
			return Json.obj("removed", before - api.wallet(user).coupons.size());
		});
		// The app reads data.success here, so a refusal is an answer with success false and the reason as message.
		server.onRaw("coupon/exchangeItemCoupons", request -> {
			try {
				Store.User user = server.store.user(request);
				String code = request.param("code").toUpperCase();
				Map<String, Object> row = Catalog.where(server.catalog.couponCodes, "code", code).stream().findFirst()
						.orElseThrow(() -> new StubServer.ApiError(-4, "CODE_INVALID", "no such exchange code"));
				if (!api.usedCodes.add(code)) {
					throw new StubServer.ApiError(-6, "CODE_USED", "this code has been exchanged");
				}
				Map<String, Object> coupon = api.give(user, (String) row.get("kind"), (Integer) row.get("money"),
						(Integer) row.get("limitMoney"), (Integer) row.get("days"), (String) row.get("title"),
						row.get("shopId"), row.get("goodsId"));
				MeApi.of(server).send(user, "Coupon received", row.get("title") + " is in your coupons");
				return Json.obj("data", Json.obj("success", true, "model", coupon));
			} catch (StubServer.ApiError e) {
				return Json.obj("errorCode", e.errorCode, "message", e.getMessage(), "data", Json.obj("success", false));
			}
		});
		server.on("user/remainder", request -> {
			List<Map<String, Object>> records = api.wallet(server.store.user(request)).balance;
			int offset = Math.min(records.size(), Math.max(0, request.intParam("offset", 0)));
			int max = Math.max(1, request.intParam("max", 10));
			return Json.obj("result", new ArrayList<>(records.subList(offset, Math.min(records.size(), offset + max))));
		});
		server.on("user/empircal", request -> Json.obj("result",
				new ArrayList<>(api.wallet(server.store.user(request)).coins)));
		server.onRaw("shareInfo", request -> {
			Store.User user = server.store.user(request);
			String mark = request.param("shareMark");
			if (mark.isEmpty() || !request.param("busiType").equals("orderShare")) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "nothing to share");
			}
			long money = Math.max(1, Math.round(Math.ceil(api.orderTotal.apply(user, mark) / 20)));
			return Json.obj("title", "Red bags for you", "text", user.nickname + " shares 6 red bags", "shareUrl",
					server.baseUrl() + "bonus/" + mark, "imageUrl", server.baseUrl() + "images/bonus.png", "money", money);
		});
		server.onRaw("vip/monthlyFreeGift", request -> {
			Store.User user = server.store.user(request);
			List<Object> items = new ArrayList<>();
			for (Map<String, Object> gift : api.gifts(user)) {
				Map<String, Object> goods = Catalog.byId(server.catalog.goods, String.valueOf(gift.get("goodsId")));
				items.add(Json.obj("id", gift.get("id"), "name", goods.get("name"), "price", goods.get("price"), "pic",
						server.baseUrl() + "images/goods-" + goods.get("id") + ".png", "url", "item/" + goods.get("id"),
						"received", YearMonth.now().equals(api.wallet(user).gifts.get(String.valueOf(gift.get("id"))))));
			}
			return Json.obj("freeItems", items);
		});
		server.on("vip/buy", request -> {
			Store.User user = server.store.user(request);
			Map<String, Object> gift = api.gifts(user).stream()
					.filter(g -> String.valueOf(g.get("id")).equals(request.param("itemId"))).findFirst()
					.orElseThrow(() -> new StubServer.ApiError(-4, "NOT_FOUND", "no such gift for your level"));
			if (YearMonth.now().equals(api.wallet(user).gifts.put(String.valueOf(gift.get("id")), YearMonth.now()))) {
				throw new StubServer.ApiError(-6, "ALREADY_RECEIVED", "this month's gift has been received");
			}
			return Json.obj("id", gift.get("id"));
		});
	}

	/** The gifts of the user's level. */
	private List<Map<String, Object>> gifts(Store.User user) {
		int level = ((Number) user.toJson().get("level")).intValue();
		List<Map<String, Object>> gifts = new ArrayList<>();
		for (Map<String, Object> gift : server.catalog.privileges) {
			if (((Number) gift.get("level")).intValue() <= level) {
				gifts.add(gift);
			}
		}
		return gifts;
	}
}
