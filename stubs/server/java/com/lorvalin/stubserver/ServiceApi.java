// Part of the backend replacement (stubs/server): the common shopping questions (data/questions.tsv); their answers are
// pages (StubServer).
// The two question screens read "success" and "model" one inside "data", one from the whole answer, so both carry them.
package com.lorvalin.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ServiceApi {

	private ServiceApi() {
	}

	static void register(StubServer server) {
		server.onRaw("shoppingProblem/list", request -> {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> row : server.catalog.questions) {
				list.add(Json.obj("id", String.valueOf(row.get("id")), "title", row.get("title")));
			}
			return Json.obj("data", Json.obj("success", true, "model", list), "success", true, "model", list);
		});
	}
}
