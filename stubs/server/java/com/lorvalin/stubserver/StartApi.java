// Part of the backend replacement (stubs/server): what the app's start calls — adverts and logout (login is AccountApi's).
package com.lorvalin.stubserver;

import java.util.List;

final class StartApi {

	private StartApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.onRaw("config/advertisementV2", request -> Json.obj("model", Json.obj(
				"cmbcAdText", "Pay by card, save 10",
				"advertList", List.of(advert(server, "item/1", "wholeScreen"), advert(server, "item/2", "homePop")))));
		server.on("logout", request -> {
			store.logout(request);
			return Json.obj();
		});
	}

	/** An advert of the given slot ("wholeScreen", "homePop", ...) opening the goods of its link, as the app reads it. */
	private static Object advert(StubServer server, String link, String type) {
		String goodsId = link.substring(link.indexOf('/') + 1);
		return Json.obj("image", server.baseUrl() + "images/advert-" + type + ".png", "link", link, "type", type,
				"urlType", "ITEM_ID", "businessId", goodsId, "title", Catalog.byId(server.catalog.goods, goodsId).get("name"));
	}
}
