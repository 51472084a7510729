// Part of the backend replacement (stubs/server): the home tab — carousel, menu, picture adverts, recommended goods
// by page (pictures from data/adverts.tsv) — the market page's brands and a shop's boutique goods.
package com.lorvalin.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HomeApi {

	static final int PAGE_SIZE = 4;
	/** The link types of a picture advert, by index: web page, goods, brand, category, shop. */
	private static final List<String> LINK_TYPES = Arrays.asList("WAP", "ITEM_ID", "BRAND_ID", "CATEGORY_ID", "STORE_ID");

	private HomeApi() {
	}

	static void register(StubServer server) {
		Catalog catalog = server.catalog;
		server.onRaw("appBanner/list", request -> Json.obj("list", adverts(server, "banner")));
		server.onRaw("appMenu/list", request -> Json.obj("list", adverts(server, "menu")));
		server.on("index/getSourceAdv", request -> {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> ad : adverts(server, "picture")) {
				boolean web = "WAP".equals(ad.get("urlType"));
				list.add(Json.obj("picUrl", ad.get("image"), "name", ad.get("title"), "c_type",
						LINK_TYPES.indexOf(ad.get("urlType")), "clickId", web ? "" : ad.get("businessId"), "activityUrl",
						web ? ad.get("businessId") : ""));
			}
			return list;
		});
		server.onRaw("common/recItems", request -> {
			int page = request.intParam("page", 0);
			if (page < 1) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "page must be at least 1");
			}
			List<Object> data = new ArrayList<>();
			List<Map<String, Object>> goods = catalog.goods;
			for (Map<String, Object> row : goods.subList(Math.min(goods.size(), (page - 1) * PAGE_SIZE),
					Math.min(goods.size(), page * PAGE_SIZE))) {
				List<Map<String, Object>> skus = Catalog.where(catalog.skus, "goodsId", row.get("id"));
				data.add(Json.obj("itemId", String.valueOf(row.get("id")), "pic", "", "title", row.get("name"), "subtitle",
						Catalog.byId(catalog.brands, String.valueOf(row.get("brandId"))).get("name"), "price",
						money(row.get("price")), "oldPrice", money(row.get("marketPrice")), "soldCount", row.get("soldCount"),
						"skuCount", Math.max(1, skus.size()), "skuId", skus.isEmpty() ? row.get("id") : skus.get(0).get("id"),
						"canBuy", ((Number) row.get("stock")).intValue() > 0));
			}
			return Json.obj("data", data, "totalPage", (goods.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		});
		server.on("common/mallIndex2_2", request -> {
			List<Object> brands = new ArrayList<>();
			for (Map<String, Object> brand : catalog.brands.subList(0, Math.min(12, catalog.brands.size()))) {
				brands.add(Json.obj("brandId", String.valueOf(brand.get("id")), "name", brand.get("name"), "pic", ""));
			}
			return Json.obj("status", 1, "data", Json.obj("brands", brands));
		});
		server.on("store/qualityList", request -> {
			Map<String, Object> shop = Catalog.byId(catalog.shops, request.param("id"));
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> row : Catalog.where(catalog.goods, "shopId", shop.get("id"))) {
				list.add(Json.obj("id", row.get("id"), "itemNum", String.valueOf(row.get("id")), "pic", "", "price",
						row.get("price"), "storage", row.get("stock"), "salesVolume", row.get("soldCount"), "title",
						row.get("name"), "activityList", List.of()));
			}
			return Json.obj("qualityList", list);
		});
	}

	/**
	 * The pictures of a slot as the app reads an advert: its image on this server, its slot as "type" and the target it
	 * opens (a web page's path made absolute on this server).
	 */
	private static List<Map<String, Object>> adverts(StubServer server, String slot) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : Catalog.where(server.catalog.adverts, "slot", slot)) {
			String target = String.valueOf(row.get("businessId"));
			list.add(Json.obj("image", server.baseUrl() + "images/advert-" + row.get("id") + ".png", "type", slot,
					"urlType", row.get("urlType"), "businessId",
					"WAP".equals(row.get("urlType")) ? server.baseUrl() + target : target, "title", row.get("title")));
		}
		return list;
	}

	private static String money(Object value) {
		return String.format(Locale.ROOT, "%.2f", ((Number) value).doubleValue());
	}
}
