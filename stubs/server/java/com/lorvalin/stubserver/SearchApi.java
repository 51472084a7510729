// Part of the backend replacement (stubs/server): the search screen's hot words (the words of the goods' names, the
// more the goods with a word sold the hotter) and the keywords associated with what is typed (goods names holding it).
package com.lorvalin.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchApi {

	private static final int HOT_WORDS = 6;
	private static final int ASSOCIATED = 10;

	private SearchApi() {
	}

	static void register(StubServer server) {
		Catalog catalog = server.catalog;
		server.on("search/hot", request -> Json.obj("words", hotWords(catalog)));
		server.on("search/associateSearch", request -> {
			String key = URLDecoder.decode(request.param("key"), StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
			if (key.isEmpty()) {
				throw new StubServer.ApiError(-1, "PARAM_ERROR", "key is required");
			}
			List<Object> names = new ArrayList<>();
			for (Map<String, Object> goods : catalog.goods) {
				String name = String.valueOf(goods.get("name"));
				if (name.toLowerCase(Locale.ROOT).contains(key) && names.size() < ASSOCIATED) {
					names.add(name);
				}
			}
			return Json.obj("data", names);
		});
	}

	private static List<String> hotWords(Catalog catalog) {
		Map<String, Integer> sold = new HashMap<>();
		for (Map<String, Object> goods : catalog.goods) {
			for (String word : String.valueOf(goods.get("name")).toLowerCase(Locale.ROOT).split("\\s+")) {
				if (word.matches("[a-z]{3,}")) {
					sold.merge(word, ((Number) goods.get("soldCount")).intValue(), Integer::sum);
				}
			}
		}
		List<String> words = new ArrayList<>(sold.keySet());
		words.sort((a, b) -> sold.get(b).equals(sold.get(a)) ? a.compareTo(b) : sold.get(b) - sold.get(a));
		return words.subList(0, Math.min(HOT_WORDS, words.size()));
	}
}
