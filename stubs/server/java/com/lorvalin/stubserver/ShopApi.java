// Part of the backend replacement (stubs/server): a shop's home (info, coupons with the user's states, banners, hot,
// recommended and quality goods, goods types), its profile, and its goods lists — all, new, of a type, or holding a
// keyword — ten a page, the page numbered by "offset" from 0.
package com.lorvalin.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShopApi {

	private final StubServer server;
	private final Catalog catalog;

	private ShopApi(StubServer server) {
		this.server = server;
		this.catalog = server.catalog;
	}

	static void register(StubServer server) {
		ShopApi api = new ShopApi(server);
		server.on("store/index", api::index);
		server.onRaw("store/info", request -> {
			Map<String, Object> info = Json.obj("storeInfo", api.info(api.shop(request.param("id"))));
			Map<String, Object> answer = Json.obj("data", info);
			answer.putAll(info);
			return answer;
		});
		server.onRaw("item/all_items", request -> api.page(request, api.goods(request, null, false)));
		server.onRaw("item/new_items", request -> api.page(request, api.goods(request, null, true)));
		server.onRaw("item/type_items", request -> {
			if (request.param("itemTypeId").isEmpty()) {
				throw new StubServer.ApiError(-1, "PARAM_ERROR", "itemTypeId is required");
			}
			return api.page(request, api.goods(request, row -> String.valueOf(row.get("categoryId")).equals(request.param("itemTypeId")), false));
		});
		server.onRaw("search/instore", request -> {
			String key = request.param("content").toLowerCase(Locale.ROOT);
			return api.page(request, api.goods(request, row -> String.valueOf(row.get("name")).toLowerCase(Locale.ROOT).contains(key), false));
		});
	}

	private Map<String, Object> shop(String id) {
		return Catalog.byId(catalog.shops, id);
	}

	private List<Map<String, Object>> goodsOf(Map<String, Object> shop) {
		return Catalog.where(catalog.goods, "shopId", shop.get("id"));
	}

	private static int sold(Map<String, Object> goods) {
		return ((Number) goods.get("soldCount")).intValue();
	}

	private static long cents(Object yuan) {
		return Math.round(((Number) yuan).doubleValue() * 100);
	}

	private Map<String, Object> info(Map<String, Object> shop) {
		List<Map<String, Object>> goods = goodsOf(shop);
		String id = String.valueOf(shop.get("id"));
		return Json.obj("id", id, "storeName", shop.get("name"), "storeNum", id, "storeType", shop.get("type"),
				"storeDescribe", shop.get("description"), "logoUrl", "", "credit", shop.get("credit"), "funsNum",
				shop.get("fans"), "salesVolume", goods.stream().mapToInt(ShopApi::sold).sum(), "allItemCount", goods.size(),
				"newItemCount", Catalog.where(goods, "new", 1).size(), "existingDeposit", shop.get("deposit"), "status",
				"NORMAL", "dateCreated", shop.get("opened"), "provinceName", shop.get("province"), "cityName",
				shop.get("city"), "serviceTypeList", Arrays.asList(String.valueOf(shop.get("services")).split(",")),
				"preSale", List.of(), "postSale", List.of());
	}

	/** The shop's home: its sections as HomeData reads them; goods prices of hot and recommended goods in cents. */
	private Map<String, Object> index(Request request) {
		Map<String, Object> shop = shop(request.param("id"));
		Store.User user = request.param("token").isEmpty() ? null : server.store.user(request);
		List<Map<String, Object>> goods = goodsOf(shop);
		List<Map<String, Object>> bySales = new ArrayList<>(goods);
		bySales.sort(Comparator.comparingInt(ShopApi::sold).reversed());

		List<Object> coupons = new ArrayList<>();
		for (Map<String, Object> coupon : Catalog.where(catalog.coupons, "shopId", shop.get("id"))) {
			boolean received = user != null && CartApi.of(server).hasReceived(coupon, user);
			coupons.add(Json.obj("id", String.valueOf(coupon.get("id")), "status", received ? 3 : 1, "money",
					coupon.get("money"), "limitMoney", coupon.get("limitMoney"), "end", coupon.get("end"), "totalNum", 0,
					"remainNum", 0));
		}
		List<Object> banners = new ArrayList<>();
		List<Object> hot = new ArrayList<>();
		for (int i = 0; i < Math.min(3, bySales.size()); i++) {
			Map<String, Object> row = bySales.get(i);
			if (i < 2) {
				banners.add(Json.obj("id", String.valueOf(i + 1), "name", row.get("name"), "image", "", "type", 1, "key",
						String.valueOf(row.get("id"))));
			}
			hot.add(Json.obj("id", String.valueOf(row.get("id")), "itemNum", String.valueOf(row.get("id")), "pic", "",
					"price", cents(row.get("price")), "storage", row.get("stock"), "salesVolume", row.get("soldCount"),
					"title", row.get("name"), "type", i + 1));
		}
		Map<String, Map<String, Object>> types = new LinkedHashMap<>();
		for (Map<String, Object> row : goods) {
			Map<String, Object> category = Catalog.byId(catalog.categories, String.valueOf(row.get("categoryId")));
			types.computeIfAbsent(String.valueOf(category.get("id")), id -> Json.obj("id", id, "image", "", "name",
					category.get("name"), "totalCount", 0)).merge("totalCount", 1, (a, b) -> (Integer) a + 1);
		}
		List<Object> recommend = new ArrayList<>();
		goods.stream().max(Comparator.comparingDouble(row -> ((Number) row.get("marketPrice")).doubleValue()
				- ((Number) row.get("price")).doubleValue())).ifPresent(row -> recommend.add(Json.obj("id",
				String.valueOf(row.get("id")), "itemNum", String.valueOf(row.get("id")), "pic", "", "price",
				cents(row.get("price")), "storage", row.get("stock"), "salesVolume", row.get("soldCount"), "title",
				row.get("name"), "activityList", promotions(row))));
		List<Object> quality = new ArrayList<>();
		List<Object> ads = new ArrayList<>();
		List<Map<String, Object>> byPrice = new ArrayList<>(goods);
		byPrice.sort(Comparator.comparingDouble(row -> -((Number) row.get("price")).doubleValue()));
		for (Map<String, Object> row : byPrice) {
			quality.add(Json.obj("id", String.valueOf(row.get("id")), "itemNum", String.valueOf(row.get("id")), "pic", "",
					"price", row.get("price"), "storage", row.get("stock"), "salesVolume", row.get("soldCount"), "title",
					row.get("name"), "activityList", promotions(row)));
			if (ads.size() < 3) {
				ads.add(Json.obj("position", ads.size() + 1, "image", "", "name", row.get("name"), "type", 1, "key",
						String.valueOf(row.get("id"))));
			}
		}
		return Json.obj("storeInfo", info(shop), "coupons", coupons, "bannerList", banners, "hotList", hot,
				"itemTypeList", new ArrayList<>(types.values()), "recommendList", recommend, "qualityList", quality,
				"adList", ads);
	}

	/** The promotion types (FULLREDUCE, FULLGIFT, NYNJ) the goods is in. */
	private List<Object> promotions(Map<String, Object> goods) {
		List<Object> types = new ArrayList<>();
		for (Map<String, Object> promotion : Catalog.where(catalog.promotions, "shopId", goods.get("shopId"))) {
			if (Arrays.asList(String.valueOf(promotion.get("goodsIds")).split(",")).contains(String.valueOf(goods.get("id")))) {
				types.add(promotion.get("type"));
			}
		}
		return types;
	}

	/** The shop's goods that pass the filter (all when null), new ones only when asked, new (higher id) first or best sold first. */
	private List<Map<String, Object>> goods(Request request, java.util.function.Predicate<Map<String, Object>> filter, boolean onlyNew) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : goodsOf(shop(request.param("storeId")))) {
			if ((filter == null || filter.test(row)) && (!onlyNew || "1".equals(String.valueOf(row.get("new"))))) {
				list.add(row);
			}
		}
		list.sort(onlyNew ? Comparator.comparingInt(row -> -((Number) row.get("id")).intValue())
				: Comparator.comparingInt(ShopApi::sold).reversed());
		return list;
	}

	/** One page ("offset" from 0, "max" a page) of the goods, each in the fields both shop list screens read. */
	private Map<String, Object> page(Request request, List<Map<String, Object>> goods) {
		int max = request.intParam("max", 10);
		int offset = request.intParam("offset", 0);
		if (max < 1 || offset < 0) {
			throw new StubServer.ApiError(-1, "PARAM_ERROR", "bad page");
		}
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> row : goods.subList(Math.min(goods.size(), offset * max), Math.min(goods.size(), (offset + 1) * max))) {
			String id = String.valueOf(row.get("id"));
			int stock = ((Number) row.get("stock")).intValue();
			String price = String.format(Locale.ROOT, "%.2f", ((Number) row.get("price")).doubleValue());
			int skus = Math.max(1, Catalog.where(catalog.skus, "goodsId", row.get("id")).size());
			items.add(Json.obj("id", id, "itemId", id, "itemNum", id, "skuOldId", id, "skuId", id, "title", row.get("name"),
					"appTitle", row.get("name"), "pic", "", "mainPic", "", "price", price, "nowPrice", price, "proPrice", price,
					"marketPrice", String.format(Locale.ROOT, "%.2f", ((Number) row.get("marketPrice")).doubleValue()),
					"salesVolume", row.get("soldCount"), "storage", stock, "stock", stock, "status",
					stock > 0 ? "FOR_SALE" : "SOLD_OUT", "skuSize", skus, "skuCount", skus, "code", 5, "type", "NORMAL"));
		}
		return Json.obj("items", items);
	}
}
