// Part of the backend replacement (stubs/server): goods detail — a goods of the seed catalogue with its SKUs, packages,
// promotions, shop and comments — and each user's favourite goods.
package com.lorvalin.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class GoodsApi {

	private static final String[] DIMENSIONS = { "效果", "性价比", "包装" };
	private static final int PAGE_SIZE = 10;

	private final StubServer server;
	private final Catalog catalog;
	private final Map<Store.User, Set<String>> favourites = new HashMap<>();

	private GoodsApi(StubServer server) {
		this.server = server;
		this.catalog = server.catalog;
	}

	static void register(StubServer server) {
		GoodsApi api = new GoodsApi(server);
		server.on("item/showNew", api::detail);
		server.on("item/show", api::detail);
		server.on("item/storeInfo", request -> {
			Map<String, Object> shop = Catalog.byId(api.catalog.shops, String.valueOf(api.goods(request).get("shopId")));
			return Json.obj("shopId", shop.get("id"), "shopName", shop.get("name"), "serviceId", "shop_" + shop.get("id"),
					"serviceName", shop.get("name"));
		});
		server.on("item/firstComment", request -> {
			List<Map<String, Object>> comments = api.comments(api.goods(request));
			comments.sort(Comparator.comparing(row -> String.valueOf(row.get("date")), Comparator.reverseOrder()));
			return comments.isEmpty() ? Json.obj("totalCount", 0)
					: Json.obj("totalCount", comments.size(), "comment", comment(comments.get(0)));
		});
		server.on("item/activity", request -> Json.obj("model", api.activities(api.goods(request))));
		server.on("item/recommend", request -> Json.obj("model", api.recommend(api.goods(request))));
		server.on("item/newSkuInfo", request -> {
			List<Object> skus = new ArrayList<>();
			for (Map<String, Object> sku : api.skus(api.goods(request))) {
				skus.add(Json.obj("skuId", String.valueOf(sku.get("id")), "skuDesc", sku.get("desc"), "skuStorge",
						sku.get("stock"), "price", sku.get("price")));
			}
			return skus;
		});
		server.onRaw("item/taocanShow", request -> {
			Map<String, Object> taocan = api.taocan(request);
			Map<String, Object> answer = Json.obj("data", taocan);
			answer.putAll(taocan);
			return answer;
		});
		server.on("comment/show", api::commentPage);
		server.on("favorite/addFav", request -> {
			String id = String.valueOf(api.goods(request).get("id"));
			if (!api.favourites(api.user(request)).add(id)) {
				throw new StubServer.ApiError(-21, "ALREADY_FAVORITE", "already in your favourites");
			}
			return Json.obj("itemId", id);
		});
		server.on("favorite/delete", request -> {
			Set<String> own = api.favourites(api.user(request));
			List<String> ids = new ArrayList<>();
			for (String id : request.param("itemId").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(String.valueOf(row(api.catalog.goods, id.trim()).get("id")));
				}
			}
			if (ids.isEmpty() || !own.containsAll(ids)) {
				throw new StubServer.ApiError(-20, "NOT_FAVORITE", "not in your favourites");
			}
			own.removeAll(ids);
			return Json.obj("count", own.size());
		});
		server.on("favorite/list", request -> {
			List<Object> list = new ArrayList<>();
			for (String id : api.favourites(api.user(request))) {
				Map<String, Object> goods = Catalog.byId(api.catalog.goods, id);
				int stock = (Integer) goods.get("stock");
				list.add(Json.obj("itemId", id, "title", goods.get("name"), "proPrice", money(goods.get("price")), "pic",
						pictures(goods).split(",")[0], "storage", stock, "status", stock > 0 ? "FOR_SALE" : "SOLD_OUT"));
			}
			return Json.obj("list", list);
		});
	}

	/** The user of the request; the goods screens take code -4 for "not logged in". */
	private Store.User user(Request request) {
		try {
			return server.store.user(request);
		} catch (StubServer.ApiError e) {
			throw new StubServer.ApiError(-4, "NOT_LOGIN", e.getMessage());
		}
	}

	private synchronized Set<String> favourites(Store.User user) {
		return favourites.computeIfAbsent(user, u -> new LinkedHashSet<>());
	}

	/** The goods of the request's itemId. */
	private Map<String, Object> goods(Request request) {
		return row(catalog.goods, request.param("itemId"));
	}

	/** The row of the table with the id; an unknown one is refused with -20 (-4 means "not logged in" here). */
	private static Map<String, Object> row(List<Map<String, Object>> table, String id) {
		try {
			return Catalog.byId(table, id);
		} catch (StubServer.ApiError e) {
			throw new StubServer.ApiError(-20, "ITEM_NOT_FOUND", e.getMessage());
		}
	}

	/** The SKUs of the goods: those of the seed, or the goods itself as its one SKU. */
	private List<Map<String, Object>> skus(Map<String, Object> goods) {
		List<Map<String, Object>> skus = Catalog.where(catalog.skus, "goodsId", goods.get("id"));
		if (skus.isEmpty()) {
			skus.add(Json.obj("id", goods.get("id"), "desc", goods.get("name"), "price", goods.get("price"), "stock",
					goods.get("stock")));
		}
		return skus;
	}

	private Object detail(Request request) {
		Map<String, Object> goods = goods(request);
		String id = String.valueOf(goods.get("id"));
		List<Map<String, Object>> skus = skus(goods);
		int stock = skus.stream().mapToInt(sku -> (Integer) sku.get("stock")).sum();
		boolean favourite = false;
		if (!request.param("token").isEmpty()) {
			try {
				favourite = favourites(server.store.user(request)).contains(id);
			} catch (StubServer.ApiError e) {
				favourite = false;
			}
		}
		Map<String, Object> shop = Catalog.byId(catalog.shops, String.valueOf(goods.get("shopId")));
		List<Object> taocans = new ArrayList<>();
		for (Map<String, Object> taocan : Catalog.where(catalog.taocans, "goodsId", goods.get("id"))) {
			taocans.add(taocan(taocan));
		}
		List<String> promotions = new ArrayList<>();
		for (Map<String, Object> promotion : Catalog.where(catalog.promotions, "shopId", goods.get("shopId"))) {
			if (("," + promotion.get("goodsIds") + ",").contains("," + id + ",")) {
				promotions.add(String.valueOf(promotion.get("name")));
			}
		}
		return Json.obj("itemId", id, "title", goods.get("name"), "shortName", goods.get("name"), "price",
				money(goods.get("price")), "marketPrice", money(goods.get("marketPrice")), "pic", pictures(goods), "stock",
				stock, "status", stock > 0 ? 2 : 3, "statusText", stock > 0 ? "" : "已售罄", "skuCount", skus.size(),
				"skuId", skus.size() == 1 ? String.valueOf(skus.get(0).get("id")) : "", "activityCode", 5, "endTime", 0,
				"favoriteState", favourite ? 1 : 0, "salesVolume", goods.get("soldCount"), "freight",
				((Number) goods.get("price")).doubleValue() >= 99 ? "包邮" : "满99包邮", "serviceId", "shop_" + shop.get("id"),
				"serviceName", shop.get("name"), "taocans", taocans, "promotion", String.join("；", promotions));
	}

	private static String pictures(Map<String, Object> goods) {
		return "goods/" + goods.get("id") + "-1.jpg,goods/" + goods.get("id") + "-2.jpg";
	}

	private static String money(Object value) {
		return String.format(Locale.ROOT, "%.2f", ((Number) value).doubleValue());
	}

	/** The goods' promotions: the saving on the market price, its packages, its shop's promotions. */
	private List<Object> activities(Map<String, Object> goods) {
		List<Object> activities = new ArrayList<>();
		double saving = ((Number) goods.get("marketPrice")).doubleValue() - ((Number) goods.get("price")).doubleValue();
		if (saving > 0) {
			activities.add(Json.obj("title", "直降", "description", "比市场价省¥" + money(saving)));
		}
		int taocans = Catalog.where(catalog.taocans, "goodsId", goods.get("id")).size();
		if (taocans > 0) {
			activities.add(Json.obj("title", "套餐", "description", taocans + "个优惠套餐"));
		}
		for (Map<String, Object> promotion : Catalog.where(catalog.promotions, "shopId", goods.get("shopId"))) {
			if (("," + promotion.get("goodsIds") + ",").contains("," + goods.get("id") + ",")) {
				activities.add(Json.obj("title", "促销", "description", promotion.get("name")));
			}
		}
		return activities;
	}

	/** The goods' category and brand, the other categories under the same parent and the brands of its category. */
	private Map<String, Object> recommend(Map<String, Object> goods) {
		Map<String, Object> category = Catalog.byId(catalog.categories, String.valueOf(goods.get("categoryId")));
		Map<String, Object> brand = Catalog.byId(catalog.brands, String.valueOf(goods.get("brandId")));
		List<Object> categories = new ArrayList<>();
		for (Map<String, Object> row : Catalog.where(catalog.categories, "parentId", category.get("parentId"))) {
			categories.add(Json.obj("id", String.valueOf(row.get("id")), "name", row.get("name")));
		}
		Set<Object> brandIds = new LinkedHashSet<>();
		for (Map<String, Object> row : Catalog.where(catalog.goods, "categoryId", goods.get("categoryId"))) {
			brandIds.add(row.get("brandId"));
		}
		List<Object> brands = new ArrayList<>();
		for (Object brandId : brandIds) {
			Map<String, Object> row = Catalog.byId(catalog.brands, String.valueOf(brandId));
			brands.add(Json.obj("id", String.valueOf(row.get("id")), "name", row.get("name")));
		}
		return Json.obj("categoryId", String.valueOf(category.get("id")), "categoryName", category.get("name"), "brandId",
				String.valueOf(brand.get("id")), "brandName", brand.get("name"), "categoryList", categories, "brandList",
				brands);
	}

	/** The package of the request (taocanId, shown on itemId); refused when it is not one of that goods. */
	private Map<String, Object> taocan(Request request) {
		Map<String, Object> taocan = row(catalog.taocans, request.param("taocanId"));
		if (!String.valueOf(taocan.get("goodsId")).equals(String.valueOf(goods(request).get("id")))) {
			throw new StubServer.ApiError(-20, "TAOCAN_NOT_FOUND", "no such package for this goods");
		}
		return taocan(taocan);
	}

	/** A package: its goods (with their SKUs to choose when they have several), its price and their prices' sum. */
	private Map<String, Object> taocan(Map<String, Object> taocan) {
		List<Object> details = new ArrayList<>();
		long liziPrice = 0;
		for (String id : String.valueOf(taocan.get("goodsIds")).split(",")) {
			Map<String, Object> goods = Catalog.byId(catalog.goods, id);
			liziPrice += Math.round(((Number) goods.get("price")).doubleValue() * 100);
			List<Map<String, Object>> skus = skus(goods);
			List<Object> filtSkus = new ArrayList<>();
			for (Map<String, Object> sku : skus) {
				filtSkus.add(Json.obj("skuId", String.valueOf(sku.get("id")), "skuStorge", sku.get("stock"), "skuDesc",
						sku.get("desc")));
			}
			details.add(Json.obj("itemId", goods.get("id"), "skuId", skus.get(0).get("id"), "itemTitle", goods.get("name"),
					"totalStorge", goods.get("stock"), "picUrl", pictures(goods).split(",")[0], "filtSkus",
					skus.size() > 1 ? filtSkus : null));
		}
		return Json.obj("taocanId", taocan.get("id"), "title", taocan.get("title"), "taocanPrice", taocan.get("price"),
				"liziPrice", liziPrice, "details", details);
	}

	private List<Map<String, Object>> comments(Map<String, Object> goods) {
		return Catalog.where(catalog.comments, "goodsId", goods.get("id"));
	}

	private static double score(Map<String, Object> row, int dimension) {
		return Double.parseDouble(String.valueOf(row.get("scores")).split(",")[dimension]);
	}

	private static double average(List<Map<String, Object>> rows, int dimension) {
		return rows.stream().mapToDouble(row -> dimension < 0 ? overall(row) : score(row, dimension)).average().orElse(5);
	}

	private static double overall(Map<String, Object> row) {
		double sum = 0;
		for (int i = 0; i < DIMENSIONS.length; i++) {
			sum += score(row, i);
		}
		return Math.round(sum / DIMENSIONS.length * 10) / 10.0;
	}

	private static Map<String, Object> comment(Map<String, Object> row) {
		List<Object> pictures = new ArrayList<>();
		for (String pic : String.valueOf(row.get("pics")).split(",")) {
			if (!pic.isEmpty()) {
				pictures.add(Json.obj("smallPic", "comments/s/" + pic, "mediumPic", "comments/m/" + pic, "bigPic",
						"comments/" + pic));
			}
		}
		return Json.obj("id", row.get("id"), "name", row.get("name"), "avatarUrl", "", "content", row.get("content"),
				"date", row.get("date"), "score", overall(row), "spec", row.get("spec"), "reviewerSkin", row.get("skin"),
				"reviewerAge", 0, "picList", pictures, "reply", row.get("reply"), "isEssence", row.get("essence"));
	}

	/**
	 * A page of a goods' comments: newest first (sort 0) or best first, only those with pictures (type 0), only of a
	 * reviewer skin; with the scores of all its comments.
	 */
	private Object commentPage(Request request) {
		List<Map<String, Object>> all = comments(goods(request));
		List<Map<String, Object>> rows = new ArrayList<>();
		int skin = request.intParam("reviewerSkin", 0);
		for (Map<String, Object> row : all) {
			boolean hasPictures = !String.valueOf(row.get("pics")).isEmpty();
			if ((!request.param("type").equals("0") || hasPictures)
					&& (skin == 0 || skin == ((Number) row.get("skin")).intValue())) {
				rows.add(row);
			}
		}
		rows.sort(request.intParam("sort", 0) == 0
				? Comparator.comparing(row -> String.valueOf(row.get("date")), Comparator.reverseOrder())
				: Comparator.comparingDouble(row -> -overall(row)));
		int page = Math.max(1, request.intParam("page", 1));
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> row : rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE),
				Math.min(rows.size(), page * PAGE_SIZE))) {
			data.add(comment(row));
		}
		List<Object> dimensions = new ArrayList<>();
		for (int i = 0; i < DIMENSIONS.length; i++) {
			dimensions.add(Json.obj("description", DIMENSIONS[i], "score", Math.round(average(all, i) * 10) / 10.0));
		}
		long withPictures = all.stream().filter(row -> !String.valueOf(row.get("pics")).isEmpty()).count();
		return Json.obj("avgScore", Math.round(average(all, -1) * 10) / 10.0, "dimensionScores", dimensions, "totalCount",
				all.size(), "imgNum", withPictures, "pageNum", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE, "data", data);
	}
}
