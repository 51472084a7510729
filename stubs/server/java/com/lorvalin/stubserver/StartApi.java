// Part of the backend replacement (stubs/server): what the app's start calls — the adverts the splash
// caches (data/adverts.tsv; the home tab's appAdvert/popup answers the same) and logout (login is AccountApi's).
package com.lorvalin.stubserver;

final class StartApi {

	private StartApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.onRaw("config/advertisementV2", request -> Json.obj("model", Json.obj(
				"cmbcAdText", "Pay by card, save 10",
				"advertList", SixtyApi.of(server).adverts("quickUp", "wholeScreen", "homePop"))));
		server.on("logout", request -> {
			store.logout(request);
			return Json.obj();
		});
	}
}
