// Part of the backend replacement (stubs/server): the sixty-second flash sale — one-minute rounds on the clock, each
// offering the goods of its slot (data/sixty.tsv) at a sale price with a stock per round, one of each per user —
// the flash-sale tab's adverts and pictures (data/adverts.tsv), and the users' free-postage cards.
package com.lorvalin.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.LongSupplier;

public final class SixtyApi {

	static final long ROUND_MS = 60000;
	/** How many rounds ahead of the running one the lists reach. */
	static final int ROUNDS_AHEAD = 12;

	private static final Map<StubServer, SixtyApi> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	private final StubServer server;
	/** The server's clock (ms since the epoch); a test may set it. */
	public volatile LongSupplier clock = System::currentTimeMillis;
	/** Sold count per round and sale row ("round:row"), and who bought each. */
	private final Map<String, Integer> sold = new HashMap<>();
	private final Map<String, Set<Store.User>> buyers = new HashMap<>();
	/** When each user first asked for the free-postage cards. */
	private final Map<Store.User, Long> cardsSince = new HashMap<>();

	private SixtyApi(StubServer server) {
		this.server = server;
	}

	public static SixtyApi of(StubServer server) {
		return STATES.get(server);
	}

	static void register(StubServer server) {
		SixtyApi api = new SixtyApi(server);
		STATES.put(server, api);
		server.onRaw("appAdvert/list", request -> Json.obj("list", api.adverts("APPMENU_UP", "APPMENU_DOWN")));
		server.onRaw("appAdvert/popup", request -> Json.obj("model", api.adverts("quickUp", "wholeScreen", "homePop")));
		server.on("seckill/pictures", request -> api.adverts("sixtyPic"));
		server.on("seckill/goods", request -> {
			long now = api.clock.getAsLong();
			long round = now / ROUND_MS;
			return Json.obj("info", api.goods(round), "time", (round + 1) * ROUND_MS - now);
		});
		server.on("seckill/buy", api::buy);
		server.onRaw("common/minuteItemList", request -> {
			long now = api.clock.getAsLong();
			long first = request.param("s_id").isEmpty() ? now / ROUND_MS : Long.parseLong(request.param("s_id")) + 1;
			long last = Math.min(now / ROUND_MS + ROUNDS_AHEAD, first + request.intParam("num", 4) - 1);
			List<Object> rounds = new ArrayList<>();
			for (long round = first; round <= last; round++) {
				rounds.add(Json.obj("key", "round-" + round, "time", Math.max(0, round * ROUND_MS - now), "startTime",
						round * ROUND_MS, "info", api.goods(round)));
			}
			return Json.obj("data", rounds);
		});
		// The flash-sale lists' older protocol: code 1 when bought, else the refusal's code with data.msg.
		server.onRaw("common/minuteItemBuy", request -> {
			try {
				return Json.obj("code", 1, "data", api.buy(request));
			} catch (StubServer.ApiError e) {
				return Json.obj("code", e.code, "errorCode", e.errorCode, "message", e.getMessage(), "data",
						Json.obj("msg", e.getMessage()));
			}
		});
		server.on("coupon/postageCards", api::postageCards);
	}

	/** The adverts of the slots, as the app reads an advert (see HomeApi): picture, slot as "type", target. */
	List<Map<String, Object>> adverts(String... slots) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String slot : slots) {
			for (Map<String, Object> row : Catalog.where(server.catalog.adverts, "slot", slot)) {
				String target = String.valueOf(row.get("businessId"));
				list.add(Json.obj("image", server.baseUrl() + "images/advert-" + row.get("id") + ".png", "type", slot,
						"urlType", row.get("urlType"), "businessId",
						"WAP".equals(row.get("urlType")) ? server.baseUrl() + target : target, "title", row.get("title")));
			}
		}
		return list;
	}

	private List<Map<String, Object>> rows(long round) {
		int slots = (int) server.catalog.sixty.stream().map(row -> row.get("slot")).distinct().count();
		return Catalog.where(server.catalog.sixty, "slot", round % slots);
	}

	/** The goods of a round: sale and former price, the stock left, a status once sold out, the SKUs to pick from. */
	private synchronized List<Object> goods(long round) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> row : rows(round)) {
			Map<String, Object> goods = Catalog.byId(server.catalog.goods, String.valueOf(row.get("goodsId")));
			int left = left(round, row);
			Map<String, Object> item = Json.obj("id", round + "-" + row.get("id"), "s_id", String.valueOf(round), "itemId",
					String.valueOf(goods.get("id")), "skuId", goods.get("id"), "name", goods.get("name"), "now",
					money(row.get("salePrice")), "old", money(goods.get("price")), "marketPrice",
					money(goods.get("marketPrice")), "pic", "", "num", left, "status", left > 0 ? "" : "已抢光");
			Map<String, Object> skus = new LinkedHashMap<>();
			for (Map<String, Object> sku : Catalog.where(server.catalog.skus, "goodsId", goods.get("id"))) {
				if ((Integer) sku.get("stock") > 0) {
					skus.put(String.valueOf(sku.get("id")), sku.get("desc"));
				}
			}
			if (skus.size() > 1) {
				item.put("sku_codes", skus);
			}
			list.add(item);
		}
		return list;
	}

	private int left(long round, Map<String, Object> row) {
		return (Integer) row.get("stock") - sold.getOrDefault(round + ":" + row.get("id"), 0);
	}

	/**
	 * Robs one of a goods of the running round into the user's cart: refused (-25) when it is not on sale in this
	 * round, sold out, or already robbed by the user this round.
	 */
	private synchronized Map<String, Object> buy(Request request) {
		Store.User user = server.store.user(request);
		String skuId = request.param("skuId");
		Map<String, Object> sku = Catalog.where(server.catalog.skus, "id", skuId).stream().findFirst().orElse(null);
		String goodsId = sku != null ? String.valueOf(sku.get("goodsId")) : skuId;
		long round = clock.getAsLong() / ROUND_MS;
		Map<String, Object> row = rows(round).stream().filter(r -> String.valueOf(r.get("goodsId")).equals(goodsId))
				.findFirst().orElseThrow(() -> new StubServer.ApiError(-25, "SECKILL_NOT_ON_SALE", "这件商品本轮不在抢购中"));
		String key = round + ":" + row.get("id");
		if (left(round, row) <= 0) {
			throw new StubServer.ApiError(-25, "SECKILL_SOLD_OUT", "本轮已抢光，下轮再来");
		}
		if (buyers.computeIfAbsent(key, k -> new HashSet<>()).contains(user)) {
			throw new StubServer.ApiError(-25, "SECKILL_BOUGHT", "每人每轮限抢一件");
		}
		CartApi carts = CartApi.of(server);
		CartApi.Cart cart = carts.add(carts.cart(request), goodsId, 1);
		buyers.get(key).add(user);
		sold.merge(key, 1, Integer::sum);
		return Json.obj("cartId", cart.id, "cartNum", cart.count());
	}

	/** The user's free-postage cards: valid fromDay to toDay days after the first ask, usable while valid. */
	private synchronized Map<String, Object> postageCards(Request request) {
		Store.User user = server.store.user(request);
		long now = clock.getAsLong();
		long since = cardsSince.computeIfAbsent(user, u -> now);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> card : server.catalog.postageCards) {
			long begin = since + (Integer) card.get("fromDay") * 86400000L;
			long end = since + (Integer) card.get("toDay") * 86400000L;
			list.add(Json.obj("id", card.get("id"), "name", card.get("name"), "rule", card.get("rule"), "beginTime",
					day.format(begin), "endTime", day.format(end), "status",
					now >= begin && now < end ? "USABLE" : "EXPIRED"));
		}
		return Json.obj("list", list);
	}

	private static String money(Object value) {
		return String.format(Locale.ROOT, "%.2f", ((Number) value).doubleValue());
	}
}
