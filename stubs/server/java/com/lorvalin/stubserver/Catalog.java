// Part of the backend replacement (stubs/server): the seed catalogue — categories, brands, shops, goods and effects — read
// from the tab-separated files in stubs/server/data.
package com.lorvalin.stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Catalog {

	public final List<Map<String, Object>> categories = read("categories.tsv");
	public final List<Map<String, Object>> brands = read("brands.tsv");
	public final List<Map<String, Object>> shops = read("shops.tsv");
	public final List<Map<String, Object>> goods = read("goods.tsv");
	public final List<Map<String, Object>> effects = read("effects.tsv");
	/** Shop promotions: type FULLREDUCE / FULLGIFT / NYNJ over goodsIds, tiers "fulfill:value,...". */
	public final List<Map<String, Object>> promotions = read("promotions.tsv");
	public final List<Map<String, Object>> coupons = read("coupons.tsv");
	/** Coupon exchange codes: the coupon (kind shop / platform / goods) each gives, valid for days from exchange. */
	public final List<Map<String, Object>> couponCodes = read("coupon_codes.tsv");
	/** The monthly free gifts (goodsId) of the users of at least level. */
	public final List<Map<String, Object>> privileges = read("privileges.tsv");
	/** The home tab's pictures by slot (banner, menu, picture) and the target each opens. */
	public final List<Map<String, Object>> adverts = read("adverts.tsv");
	/** The SKUs of the goods that have several (goodsId); the first one's id is its goods' id. */
	public final List<Map<String, Object>> skus = read("skus.tsv");
	/** Packages shown on a goods (goodsId): goodsIds bought together for price (cents). */
	public final List<Map<String, Object>> taocans = read("taocans.tsv");
	/** Goods comments: scores of the dimensions "effect,value,package", pictures comma separated. */
	public final List<Map<String, Object>> comments = read("comments.tsv");
	/** Flash-sale goods: a round (one minute) offers the rows of its slot (round % slots), stock per round. */
	public final List<Map<String, Object>> sixty = read("sixty.tsv");
	/** Free-postage cards every user holds, valid from fromDay to toDay days after the user first asks. */
	public final List<Map<String, Object>> postageCards = read("postage_cards.tsv");
	/** The community's experts (id = user name) and their seed articles; body paragraphs are separated by " | ". */
	public final List<Map<String, Object>> experts = read("experts.tsv");
	public final List<Map<String, Object>> articles = read("articles.tsv");
	/** Seed comments of the articles; fatherId is the comment a reply answers, 0 for a comment. */
	public final List<Map<String, Object>> articleComments = read("article_comments.tsv");
	/** The common shopping questions and their answers. */
	public final List<Map<String, Object>> questions = read("questions.tsv");
	/** The regions of addresses: provinces (parent 0), their cities and the cities' districts. */
	public final List<Map<String, Object>> regions = read("regions.tsv");

	/** The row of a table whose "id" is id; refused when there is none. */
	public static Map<String, Object> byId(List<Map<String, Object>> table, String id) {
		for (Map<String, Object> row : table) {
			if (String.valueOf(row.get("id")).equals(id)) {
				return row;
			}
		}
		throw new StubServer.ApiError(-4, "NOT_FOUND", "no such item: " + id);
	}

	/** The rows whose field equals value. */
	public static List<Map<String, Object>> where(List<Map<String, Object>> table, String field, Object value) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : table) {
			if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static List<Map<String, Object>> read(String name) {
		Path dir = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
		try {
			List<String> lines = Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8);
			String[] header = lines.get(0).split("\t");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (String line : lines.subList(1, lines.size())) {
				String[] cells = line.split("\t", -1);
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i], value(cells[i]));
				}
				rows.add(row);
			}
			return rows;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Object value(String cell) {
		if (cell.matches("-?\\d{1,9}")) {
			return Integer.valueOf(cell);
		}
		return cell.matches("-?\\d+\\.\\d+") ? (Object) Double.valueOf(cell) : cell;
	}
}
