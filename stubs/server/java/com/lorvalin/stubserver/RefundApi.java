// Part of the backend replacement (stubs/server): refunds of a user's paid orders — a whole order or one goods line —
// applied for, revised, cancelled and applied for again; the shop's side (agree, reject, goods received, money paid)
// and the return shipment the customer enters; the list ten a page from "offset" and one refund's detail.
package com.lorvalin.stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class RefundApi {

	/** One refund: the order and goods lines it covers, what the customer asked and where it stands. */
	static final class Refund {
		final String refundNum;
		final Store.User user;
		final Map<String, Object> order;
		final List<Map<String, Object>> lines;
		final boolean allRefund;
		String status = "REFUNDAPPLYING";
		String refundType, refundCause, refundDescription, refundMethod, aliUser, aliAccount;
		double applyMoney;
		List<String> pictures = List.of();
		String rejectDescription = "", applyDate = "", confirmDate = "", cancelDate = "", sendDate = "",
				receiveDate = "", finishDate = "", logisticsType = "", logisticsCode = "";

		Refund(String refundNum, Store.User user, Map<String, Object> order, List<Map<String, Object>> lines,
				boolean allRefund) {
			this.refundNum = refundNum;
			this.user = user;
			this.order = order;
			this.lines = lines;
			this.allRefund = allRefund;
		}

		/** What was paid for the refunded lines. */
		double payPrice() {
			if (allRefund) {
				return number(order.get("payPrice"));
			}
			return lines.stream().mapToDouble(l -> number(l.get("price")) * number(l.get("count"))).sum();
		}

		boolean open() {
			return !status.equals("REFUNDCANCELED") && !status.equals("REJECTED");
		}
	}

	private static final Map<StubServer, RefundApi> STATES = Collections.synchronizedMap(new WeakHashMap<>());
	private static final List<String> CAUSES = Arrays.asList("R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9");
	private static final List<String> UNPAID = Arrays.asList("UNPAYED", "CANCELED", "CLOSED");

	private final StubServer server;
	private final List<Refund> refunds = new CopyOnWriteArrayList<>();
	private int nextNum = 1;
	/**
	 * A user's orders as the orders area keeps them: id, orderNum, status, payPrice, payChannel, payDate,
	 * dateCreated, store (id, storeName, storeNum) and detail4AppList (orderDetailId, title, price, count, picUrl);
	 * the orders area sets it.
	 */
	public Function<Store.User, List<Map<String, Object>>> orders = user -> List.of();

	private RefundApi(StubServer server) {
		this.server = server;
	}

	public static RefundApi of(StubServer server) {
		return STATES.get(server);
	}

	static void register(StubServer server) {
		RefundApi api = new RefundApi(server);
		STATES.put(server, api);
		server.on("refund/apply", request -> {
			Refund target = api.target(request);
			String price = money(target.payPrice());
			return Json.obj("payPrice", price, "payChannel", target.order.get("payChannel"), "applyMoney", price);
		});
		server.on("refund/reApply", request -> api.form(api.refund(request, "REFUNDCANCELED", "REJECTED")));
		server.on("refund/revise", request -> api.form(api.refund(request, "REFUNDAPPLYING", "REJECTED")));
		server.on("refund/submit", request -> {
			Refund refund = request.param("refundNum").isEmpty() ? api.target(request)
					: api.refund(request, "REFUNDCANCELED", "REJECTED");
			api.fill(refund, request);
			if (!api.refunds.contains(refund)) {
				api.refunds.add(0, refund);
			}
			return Json.obj("refundNum", refund.refundNum);
		});
		server.on("refund/update", request -> {
			Refund refund = api.refund(request, "REFUNDAPPLYING", "REJECTED");
			api.fill(refund, request);
			return Json.obj("refundNum", refund.refundNum);
		});
		server.on("refund/cancel", request -> {
			Refund refund = api.refund(request, "REFUNDAPPLYING", "REJECTED");
			refund.status = "REFUNDCANCELED";
			refund.cancelDate = now();
			return Json.obj("refundNum", refund.refundNum);
		});
		server.on("refund/updateLogistics", request -> {
			Refund refund = api.refund(request, "UNRETURNED");
			if (request.param("logisticsType").isEmpty() || request.param("logisticsCode").isEmpty()) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "logistics company and number are required");
			}
			refund.logisticsType = request.param("logisticsType");
			refund.logisticsCode = request.param("logisticsCode");
			refund.sendDate = now();
			refund.status = "NOTTAKEOVER";
			return Json.obj("refundNum", refund.refundNum);
		});
		server.on("refund/list", request -> {
			Store.User user = server.store.user(request);
			List<Map<String, Object>> list = new ArrayList<>();
			for (Refund refund : api.refunds) {
				if (refund.user == user) {
					list.add(api.row(refund));
				}
			}
			int from = Math.min(Math.max(0, request.intParam("offset", 0)), list.size());
			int max = request.intParam("max", 10);
			return Json.obj("refundList", list.subList(from, Math.min(list.size(), from + max)), "totalCount",
					list.size());
		});
		server.on("refund/detail", request -> api.detail(api.refund(request)));
	}

	/* The shop's side of a refund. */

	/** The shop agrees: money only goes to refunding, a return waits for the goods. */
	public void agree(String refundNum) {
		Refund refund = byNum(refundNum, "REFUNDAPPLYING");
		refund.status = refund.refundType.equals("1") ? "REFUNDING" : "UNRETURNED";
		refund.confirmDate = now();
	}

	public void reject(String refundNum, String reason) {
		Refund refund = byNum(refundNum, "REFUNDAPPLYING");
		refund.status = "REJECTED";
		refund.rejectDescription = reason;
		refund.confirmDate = now();
	}

	/** The returned goods arrived at the shop. */
	public void receive(String refundNum) {
		Refund refund = byNum(refundNum, "NOTTAKEOVER");
		refund.status = "REFUNDING";
		refund.receiveDate = now();
	}

	/** The money went back. */
	public void finish(String refundNum) {
		Refund refund = byNum(refundNum, "REFUNDING");
		refund.status = "REFUNDED";
		refund.finishDate = now();
	}

	/** A new refund of the order ("orderId") or of one goods line ("orderDetailId") of the user's paid orders. */
	private Refund target(Request request) {
		Store.User user = server.store.user(request);
		String orderId = request.param("orderId");
		String detailId = request.param("orderDetailId");
		for (Map<String, Object> order : orders.apply(user)) {
			List<Map<String, Object>> lines = lines(order);
			if (!detailId.isEmpty() && orderId.isEmpty()) {
				lines = lines.stream().filter(l -> detailId.equals(String.valueOf(l.get("orderDetailId")))).toList();
			}
			if (lines.isEmpty() || !orderId.isEmpty() && !orderId.equals(String.valueOf(order.get("id")))) {
				continue;
			}
			if (UNPAID.contains(String.valueOf(order.get("status")))) {
				throw new StubServer.ApiError(-5, "ORDER_NOT_PAYED", "the order is not paid");
			}
			for (Refund refund : refunds) {
				if (refund.open() && refund.order.get("id").equals(order.get("id"))
						&& !Collections.disjoint(detailIds(refund.lines), detailIds(lines))) {
					throw new StubServer.ApiError(-6, "REFUND_EXISTS", "a refund is already under way");
				}
			}
			return new Refund(String.format("TK%s%04d", LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE),
					nextNum++), user, order, lines, !orderId.isEmpty());
		}
		throw new StubServer.ApiError(-4, "NOT_FOUND", "no such order: " + orderId + detailId);
	}

	/** The user's refund named by "refundNum", refused unless it is in one of the states. */
	private Refund refund(Request request, String... states) {
		Store.User user = server.store.user(request);
		Refund refund = byNum(request.param("refundNum"), states);
		if (refund.user != user) {
			throw new StubServer.ApiError(-4, "NOT_FOUND", "no such refund: " + refund.refundNum);
		}
		return refund;
	}

	private Refund byNum(String refundNum, String... states) {
		for (Refund refund : refunds) {
			if (refund.refundNum.equals(refundNum)) {
				if (states.length > 0 && !Arrays.asList(states).contains(refund.status)) {
					throw new StubServer.ApiError(-8, "STATUS_INVALID", "the refund is " + refund.status);
				}
				return refund;
			}
		}
		throw new StubServer.ApiError(-4, "NOT_FOUND", "no such refund: " + refundNum);
	}

	/** Takes the customer's form: type, reason, amount within what was paid, description, payout and pictures. */
	private void fill(Refund refund, Request request) {
		String type = request.param("refundType");
		String cause = request.param("refundCause");
		String method = request.param("refundMethod");
		if (!type.equals("1") && !type.equals("2") || !CAUSES.contains(cause)
				|| !method.equals("back") && !method.equals("balance")) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "refund type, reason or payout is invalid");
		}
		double money;
		try {
			money = Double.parseDouble(request.param("applyMoney"));
		} catch (NumberFormatException e) {
			money = -1;
		}
		if (money <= 0 || money > refund.payPrice() + 0.001) {
			throw new StubServer.ApiError(-7, "MONEY_INVALID", "the amount must be more than 0 and at most "
					+ money(refund.payPrice()));
		}
		refund.refundType = type;
		refund.refundCause = cause;
		refund.refundMethod = method;
		refund.applyMoney = money;
		refund.refundDescription = request.param("refundDescription");
		refund.aliUser = request.param("aliUser");
		refund.aliAccount = request.param("aliAccount");
		List<String> pictures = new ArrayList<>();
		for (String picture : request.param("picUrlList").split(",")) {
			if (!picture.isBlank()) {
				pictures.add(picture.trim().replace(server.baseUrl() + "images/", ""));
			}
		}
		refund.pictures = pictures;
		refund.status = "REFUNDAPPLYING";
		refund.applyDate = now();
		refund.rejectDescription = "";
	}

	/** What the apply screen fills its form from when revising or applying again. */
	private Map<String, Object> form(Refund refund) {
		String price = money(refund.payPrice());
		return Json.obj("refund", json(refund), "payChannel", refund.order.get("payChannel"), "payPrice", price,
				"applyMoney", money(refund.applyMoney));
	}

	private Map<String, Object> json(Refund refund) {
		Map<String, Object> shop = shop(refund);
		List<String> pictures = new ArrayList<>();
		refund.pictures.forEach(p -> pictures.add(server.baseUrl() + "images/" + p));
		boolean returning = !refund.refundType.equals("1") && !refund.confirmDate.isEmpty();
		return Json.obj("id", refund.refundNum, "refundNum", refund.refundNum, "refundType", refund.refundType,
				"isAllRefund", refund.allRefund, "refundMethod", refund.refundMethod, "aliUser", refund.aliUser,
				"aliAccount", refund.aliAccount, "refundCause", refund.refundCause, "refundDescription",
				refund.refundDescription, "status", refund.status, "picUrlList", pictures, "applyMoney",
				money(refund.applyMoney), "payPrice", money(refund.payPrice()), "rejectDescription",
				refund.rejectDescription, "applyDate", refund.applyDate, "confirmDate", refund.confirmDate, "cancelDate",
				refund.cancelDate, "sendDate", refund.sendDate, "receiveDate", refund.receiveDate, "finishDate",
				refund.finishDate, "areaPrefix", returning ? "" + shop.get("province") + shop.get("city") : "",
				"street", returning ? shop.get("returnStreet") : "", "postCode", returning ? shop.get("returnPostCode") : "",
				"receiver", returning ? shop.get("returnReceiver") : "", "telphone", returning ? shop.get("returnPhone") : "",
				"orderNum", refund.order.get("orderNum"), "productName", refund.lines.get(0).get("title"),
				"logisticsType", refund.logisticsType, "logisticsCode", refund.logisticsCode);
	}

	/** A row of the refund list: the shop, the refund, its order and the refunded goods. */
	private Map<String, Object> row(Refund refund) {
		Map<String, Object> order = refund.order;
		return Json.obj("store", order.get("store"), "refund", json(refund), "order", Json.obj("id", order.get("id"),
				"orderNum", order.get("orderNum"), "payPrice", money(refund.payPrice()), "dateCreated",
				order.get("dateCreated")), "detail4AppList", refund.lines);
	}

	private Map<String, Object> detail(Refund refund) {
		Map<String, Object> order = order(refund);
		Map<String, Object> store = store(order);
		Map<String, Object> detail = Json.obj("refund", json(refund), "store", store, "orderStatus",
				order.get("status"), "orderNum", order.get("orderNum"), "payDate", order.get("payDate"), "customerServices", Json.obj("serviceId", store.get("storeNum"),
						"serviceName", store.get("storeName"), "shopName", store.get("storeName")));
		if (!refund.logisticsCode.isEmpty()) {
			detail.put("logistics", Json.obj("logisticsType", refund.logisticsType, "logisticsName",
					refund.logisticsType, "logisticsCode", refund.logisticsCode, "sendDate", refund.sendDate));
			List<Map<String, Object>> track = new ArrayList<>();
			track.add(Json.obj("trackDate", refund.sendDate, "trackInfo", refund.logisticsType + " "
					+ refund.logisticsCode));
			if (!refund.receiveDate.isEmpty()) {
				track.add(0, Json.obj("trackDate", refund.receiveDate, "trackInfo", shop(refund).get("returnReceiver")));
			}
			detail.put("logisticsList", track);
		}
		return detail;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> store(Map<String, Object> order) {
		return (Map<String, Object>) order.get("store");
	}

	private Map<String, Object> shop(Refund refund) {
		return Catalog.byId(server.catalog.shops, String.valueOf(store(refund.order).get("id")));
	}

	private static List<Object> detailIds(List<Map<String, Object>> lines) {
		return lines.stream().map(l -> l.get("orderDetailId")).toList();
	}

	/** The refund's order as the orders area has it now (its state moves on), else as it was when applied for. */
	private Map<String, Object> order(Refund refund) {
		for (Map<String, Object> order : orders.apply(refund.user)) {
			if (order.get("id").equals(refund.order.get("id"))) {
				return order;
			}
		}
		return refund.order;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> lines(Map<String, Object> order) {
		return (List<Map<String, Object>>) order.get("detail4AppList");
	}

	static double number(Object value) {
		return Double.parseDouble(String.valueOf(value));
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
