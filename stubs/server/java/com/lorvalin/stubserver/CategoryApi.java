// Part of the backend replacement (stubs/server): the category tab — categories, sub-categories, brands A-Z, effects —
// and the goods search that lists the goods of a keyword, category, brand or effect, filtered, sorted and paged,
// with the filter options its results allow.
package com.lorvalin.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class CategoryApi {

	static final int PAGE_SIZE = 4;

	private final Catalog catalog;

	private CategoryApi(Catalog catalog) {
		this.catalog = catalog;
	}

	static void register(StubServer server) {
		CategoryApi api = new CategoryApi(server.catalog);
		server.onRaw("common/getOneLevelCategory", request -> Json.obj("list", api.categories("0")));
		server.onRaw("common/getTowLevelCategory", request -> {
			String parentId = request.param("parentId");
			if (parentId.isEmpty()) {
				throw new StubServer.ApiError(-1, "PARAM_ERROR", "parentId is required");
			}
			return Json.obj("list", api.categories(parentId));
		});
		server.onRaw("common/getBrandRecommend", request -> api.brandRecommend());
		server.on("brand/init", request -> api.brandIndex());
		server.onRaw("common/getFunction", request -> Json.obj("list", api.effects()));
		server.on("search/search", api::search);
	}

	private List<Map<String, Object>> categories(String parentId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : Catalog.where(catalog.categories, "parentId", parentId)) {
			list.add(Json.obj("id", row.get("id"), "code", row.get("id"), "name", row.get("name"), "parentId",
					row.get("parentId"), "level", "0".equals(parentId) ? 1 : 2, "image", ""));
		}
		return list;
	}

	private static String letter(Map<String, Object> brand) {
		return String.valueOf(brand.get("name")).substring(0, 1).toUpperCase(Locale.ROOT);
	}

	private static Map<String, Object> brand(Map<String, Object> row) {
		return Json.obj("id", row.get("id"), "cnName", row.get("cnName"), "enName", row.get("name"), "country",
				row.get("country"));
	}

	/** The hot brands ("reclist") and all brands by lower-case initial ("allBrand"). */
	private Map<String, Object> brandRecommend() {
		List<Object> hot = new ArrayList<>();
		Map<String, Object> all = new TreeMap<>();
		for (Map<String, Object> row : catalog.brands) {
			if ("1".equals(String.valueOf(row.get("hot")))) {
				hot.add(Json.obj("id", row.get("id"), "name", row.get("cnName"), "image", ""));
			}
			group(all, letter(row).toLowerCase(Locale.ROOT)).add(brand(row));
		}
		return Json.obj("reclist", hot, "allBrand", all);
	}

	/** The brands by upper-case initial, the hot ones also under "热". */
	private Map<String, Object> brandIndex() {
		Map<String, Object> index = new LinkedHashMap<>();
		for (Map<String, Object> row : catalog.brands) {
			if ("1".equals(String.valueOf(row.get("hot")))) {
				group(index, "热").add(brand(row));
			}
		}
		Map<String, Object> letters = new TreeMap<>();
		for (Map<String, Object> row : catalog.brands) {
			group(letters, letter(row)).add(brand(row));
		}
		index.putAll(letters);
		return index;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> group(Map<String, Object> groups, String key) {
		return (List<Object>) groups.computeIfAbsent(key, k -> new ArrayList<>());
	}

	private List<Map<String, Object>> effects() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : catalog.effects) {
			list.add(Json.obj("id", row.get("id"), "name", row.get("name")));
		}
		return list;
	}

	/** Price range 1-4 of the search's price filter: under 100, 100-199, 200-299, 300 and more. */
	private static int priceType(Map<String, Object> goods) {
		double price = ((Number) goods.get("price")).doubleValue();
		return price < 100 ? 1 : price < 200 ? 2 : price < 300 ? 3 : 4;
	}

	private String parentOf(Object categoryId) {
		return String.valueOf(Catalog.byId(catalog.categories, String.valueOf(categoryId)).get("parentId"));
	}

	private Object search(Request request) {
		String key = URLDecoder.decode(request.param("key"), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
		String cateId = request.param("cateId");
		String brandId = request.param("brandId");
		String funcId = request.param("funcId");
		int priceType = request.intParam("priceType", 0);
		if (priceType < 0 || priceType > 4) {
			throw new StubServer.ApiError(-1, "PARAM_ERROR", "unknown priceType " + priceType);
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> goods : catalog.goods) {
			String category = String.valueOf(goods.get("categoryId"));
			if (String.valueOf(goods.get("name")).toLowerCase(Locale.ROOT).contains(key)
					&& (cateId.isEmpty() || cateId.equals(category) || cateId.equals(parentOf(category)))
					&& (brandId.isEmpty() || brandId.equals(String.valueOf(goods.get("brandId"))))
					&& (funcId.isEmpty() || funcId.equals(String.valueOf(goods.get("funcId"))))
					&& (priceType == 0 || priceType == priceType(goods))) {
				found.add(goods);
			}
		}
		String sort = request.param("sort");
		if (sort.equals("price") || sort.equals("salesCount")) {
			Comparator<Map<String, Object>> order = Comparator.comparingDouble(
					goods -> ((Number) goods.get(sort.equals("price") ? "price" : "soldCount")).doubleValue());
			found.sort("asc".equals(request.param("order")) ? order : order.reversed());
		}
		int page = Math.max(1, request.intParam("page", 1));
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> goods : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE),
				Math.min(found.size(), page * PAGE_SIZE))) {
			items.add(Json.obj("itemId", goods.get("id"), "skuId", goods.get("id"), "title", goods.get("name"), "pic", "",
					"price", String.format(Locale.ROOT, "%.2f", ((Number) goods.get("price")).doubleValue()),
					"oldPrice", String.format(Locale.ROOT, "%.2f", ((Number) goods.get("marketPrice")).doubleValue()),
					"soldCount", goods.get("soldCount"), "activityCode", 0,
					"canBuy", ((Number) goods.get("stock")).intValue() > 0));
		}
		Map<String, Object> answer = Json.obj("data", items, "pageNum", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		addFilterOptions(answer, found);
		return answer;
	}

	/** The effects, categories (groups of a first-level id and its sub-category ids), brands and price ranges of the results. */
	private void addFilterOptions(Map<String, Object> answer, List<Map<String, Object>> found) {
		Set<Object> funcIds = new LinkedHashSet<>();
		Set<Object> brandIds = new LinkedHashSet<>();
		Set<Object> priceTypes = new TreeSet<>();
		Map<String, Set<Object>> categories = new TreeMap<>();
		for (Map<String, Object> goods : found) {
			funcIds.add(goods.get("funcId"));
			brandIds.add(goods.get("brandId"));
			priceTypes.add(priceType(goods));
			String parent = parentOf(goods.get("categoryId"));
			categories.computeIfAbsent(parent, p -> new LinkedHashSet<>(List.of(Integer.valueOf(p)))).add(goods.get("categoryId"));
		}
		List<Object> cateIds = new ArrayList<>();
		for (Set<Object> group : categories.values()) {
			cateIds.add(new ArrayList<>(group));
		}
		answer.put("funcIds", new ArrayList<>(funcIds));
		answer.put("brandIds", new ArrayList<>(brandIds));
		answer.put("priceTypes", new ArrayList<>(priceTypes));
		answer.put("cateIds", cateIds);
		if (funcIds.size() == 1) {
			answer.put("funcName", Catalog.byId(catalog.effects, String.valueOf(funcIds.iterator().next())).get("name"));
		}
		if (brandIds.size() == 1) {
			answer.put("brandName", Catalog.byId(catalog.brands, String.valueOf(brandIds.iterator().next())).get("cnName"));
		}
		if (categories.size() == 1) {
			answer.put("cateName", Catalog.byId(catalog.categories, categories.keySet().iterator().next()).get("name"));
		}
	}
}
