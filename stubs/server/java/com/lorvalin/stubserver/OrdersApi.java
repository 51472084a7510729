// Part of the backend replacement (stubs/server): checkout and orders — a checkout quote of cart lines (or one goods
// bought now) with the user's address, shop coupons, red bags, goods tickets, coins and balance; submitting it makes
// one order per shop and takes what it used (the address comes from the address book); paying (a deal per payment channel, paid only when the payment's
// notice comes: pay(dealNum)), cancelling, deleting, shipping (ship: the seller's side), confirming receipt, buying
// again, the order list and detail with the logistics, and commenting the received goods.
package com.lorvalin.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class OrdersApi {

	static final double POSTAGE = 10, FREE_POSTAGE_FROM = 99;
	static final Duration PAY_TIME = Duration.ofMinutes(30), RECEIVE_TIME = Duration.ofDays(10);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A SKU line of a checkout or an order, with its goods; line is the cart line it came from (null when bought now). */
	static final class Line {
		final Map<String, Object> goods, sku;
		final int count;
		final CartApi.Line line;
		long detailId;
		boolean commented;

		Line(Map<String, Object> goods, Map<String, Object> sku, int count, CartApi.Line line) {
			this.goods = goods;
			this.sku = sku;
			this.count = count;
			this.line = line;
		}

		double price() {
			return ((Number) sku.get("price")).doubleValue();
		}
	}

	/** A quote handed out by a checkout: whose it is, its lines and the cart they are in. */
	private static final class Checkout {
		final Store.User user;
		final List<Line> lines;
		final CartApi.Cart cart;

		Checkout(Store.User user, List<Line> lines, CartApi.Cart cart) {
			this.user = user;
			this.lines = lines;
			this.cart = cart;
		}
	}

	/** An order: one shop's lines of a submitted checkout and what was paid for them with what. */
	public static final class Order {
		final long id;
		public final String orderNum;
		final Store.User user;
		final Map<String, Object> shop;
		final List<Line> lines;
		final Map<String, Object> address;
		final LocalDateTime created = LocalDateTime.now();
		public String status;
		double goodsMoney, postage, exchangeMoney, couponMoney, redBagMoney, pointMoney, balanceMoney, payPrice;
		int points;
		Object couponId;
		String memo = "", invoiceName = "", invoiceContent = "", payChannel = "";
		LocalDateTime payDate, sendDate, receiveDate;
		String logisticsName, logisticsCode;
		final List<Map<String, Object>> tracks = new CopyOnWriteArrayList<>();
		boolean deleted;

		Order(long id, Store.User user, Map<String, Object> shop, List<Line> lines, Map<String, Object> address) {
			this.id = id;
			this.orderNum = "LZ" + id;
			this.user = user;
			this.shop = shop;
			this.lines = lines;
			this.address = address;
		}
	}

	/** A payment started through a channel for some orders; paid once the channel's notice came. */
	private static final class Deal {
		final Store.User user;
		final List<Order> orders;
		final String channel;
		boolean paid;

		Deal(Store.User user, List<Order> orders, String channel) {
			this.user = user;
			this.orders = orders;
			this.channel = channel;
		}
	}

	private static final Map<StubServer, OrdersApi> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	private final StubServer server;
	private final Map<String, Checkout> checkouts = new ConcurrentHashMap<>();
	private final List<Order> orders = new CopyOnWriteArrayList<>();
	private final Map<String, Deal> deals = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong(20150700);

	private OrdersApi(StubServer server) {
		this.server = server;
	}

	public static OrdersApi of(StubServer server) {
		return STATES.get(server);
	}

	/** The address with the id of the user's address book, as the order keeps it (receiver and street decoded). */
	private Map<String, Object> address(Store.User user, String id) {
		if (id.isEmpty()) {
			throw new StubServer.ApiError(-4, "ADDRESS_NOT_FOUND", "please choose a delivery address");
		}
		Map<String, Object> address = new LinkedHashMap<>(AddressApi.of(server).address(user, id));
		address.put("receiver", URLDecoder.decode(String.valueOf(address.get("receiver")), StandardCharsets.UTF_8));
		address.put("street", URLDecoder.decode(String.valueOf(address.get("street")), StandardCharsets.UTF_8));
		return address;
	}

	/** The user's default address (sequence 1, else the first), or null when the book is empty. */
	private Map<String, Object> defaultAddress(Store.User user) {
		List<Map<String, Object>> book = AddressApi.of(server).list(user);
		return book.stream().filter(a -> Integer.valueOf(1).equals(a.get("sequence"))).findFirst()
				.orElse(book.isEmpty() ? null : book.get(0));
	}

	/** The order with the number; refused when the user has none such. */
	public Order order(Store.User user, String orderNum) {
		for (Order order : orders) {
			if (order.user == user && !order.deleted
					&& (order.orderNum.equals(orderNum) || String.valueOf(order.id).equals(orderNum))) {
				return order;
			}
		}
		throw new StubServer.ApiError(-4, "OBJECT_NON_EXISTENT", "no such order: " + orderNum);
	}

	/** The payment notice of a deal's channel: its orders are paid. */
	public synchronized void pay(String dealNum) {
		Deal deal = deals.get(dealNum);
		deal.paid = true;
		for (Order order : deal.orders) {
			paid(order, deal.channel);
		}
	}

	/** The seller ships a paid order with a logistics company and waybill number. */
	public synchronized void ship(String orderNum, String company, String code) {
		Order order = orders.stream().filter(o -> o.orderNum.equals(orderNum)).findFirst().orElseThrow();
		if (!order.status.equals("PAYED")) {
			throw new StubServer.ApiError(-13, "STATUS_INVALID", "only a paid order can be shipped");
		}
		order.status = "UNRECEIVED";
		order.sendDate = LocalDateTime.now();
		order.logisticsName = company;
		order.logisticsCode = code;
		track(order, "卖家已发货，" + company + " " + code);
	}

	/** A tracking step of a shipped order (newest first). */
	public void track(Order order, String info) {
		order.tracks.add(0, Json.obj("trackInfo", info, "trackDate", LocalDateTime.now().format(TIME)));
	}

	private void paid(Order order, String channel) {
		order.status = "PAYED";
		order.payChannel = channel;
		order.payDate = LocalDateTime.now();
	}

	static void register(StubServer server) {
		OrdersApi api = new OrdersApi(server);
		STATES.put(server, api);
		CartApi.of(server).orderLines = (user, orderId) -> {
			List<Map<String, Object>> lines = new ArrayList<>();
			for (Line line : api.order(user, orderId).lines) {
				lines.add(Json.obj("goodsId", line.goods.get("id"), "count", line.count));
			}
			return lines;
		};
		WalletApi.of(server).orderTotal = (user, orderId) -> api.order(user, orderId).payPrice;
		RefundApi.of(server).orders = user -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Order order : api.mine(user, "")) {
				Map<String, Object> json = api.orderJson(order);
				json.put("store", store(order.shop));
				json.put("detail4AppList", api.items(order));
				list.add(json);
			}
			return list;
		};
		server.store.profile.add((user, json) -> json.put("tradeCountMap", Json.obj("all", api.mine(user, "").size(),
				"0", api.mine(user, "UNPAYED").size(), "1", api.mine(user, "UNSHIP").size(), "2",
				api.mine(user, "UNRECEIVED").size(), "3", api.mine(user, "RECEIVED").size())));
		server.on("cart/checkoutV3", api::checkout);
		server.on("cart/checkoutV4", api::checkout);
		server.onRaw("order/checkout", request -> api.submit(request, false));
		server.onRaw("order/checkoutV2", request -> api.submit(request, true));
		server.on("order/list", api::list);
		server.onRaw("order/detail", request -> {
			Map<String, Object> detail = api.detail(api.order(server.store.user(request), request.param("orderNum")));
			Map<String, Object> answer = new LinkedHashMap<>(detail);
			answer.put("data", detail);
			return answer;
		});
		server.onRaw("order/pay", request -> {
			Order order = api.unpaid(server.store.user(request), request.param("orderNum"));
			Map<String, Object> data = Json.obj("orderNums", List.of(order.orderNum), "payMoney", money(order.payPrice));
			return order.payPrice > 0 ? Json.obj("data", data) : Json.obj("errorCode", "DO_NOT_NEED_PAY", "data", data);
		});
		server.onRaw("order/doPay", api::doPay);
		server.on("order/queryDealInfo", request -> {
			Deal deal = api.deals.get(request.param("dealNum"));
			if (deal == null || deal.user != server.store.user(request)) {
				throw new StubServer.ApiError(-4, "OBJECT_NON_EXISTENT", "no such deal");
			}
			if (!deal.paid) {
				throw new StubServer.ApiError(-12, "DEAL_UNPAID", "the deal has not been paid");
			}
			return Json.obj("dealNum", request.param("dealNum"));
		});
		server.on("order/cancel", request -> api.cancel(api.order(server.store.user(request), request.param("orderNum"))));
		server.on("order/delete", api::delete);
		server.on("order/remove", api::delete);
		server.on("order/confirm", api::confirm);
		server.on("order/confirmRecv", api::confirm);
		server.on("order/buyAgain", api::buyAgain);
		server.on("comment/tradeItems", request -> {
			Order order = api.received(server.store.user(request), request.param("orderNum"));
			List<Object> items = new ArrayList<>();
			for (Line line : order.lines) {
				if (!line.commented) {
					Map<String, Object> item = api.item(line);
					item.put("mainPic", item.get("picUrl"));
					items.add(item);
				}
			}
			return Json.obj("items", items);
		});
		server.on("comment/saveTrade", api::comment);
		server.on("comment/uploadTradePic", request -> {
			String name = request.param("X-File-Name");
			if (request.param("commentPicture").isEmpty() || name.isEmpty()) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "no picture sent");
			}
			return Json.obj("fileName", "trade-" + api.ids.incrementAndGet() + "-" + name);
		});
		server.on("comment/deleteTradePic", request -> Json.obj("fileName", request.param("filename")));
	}

	/** The quote of the checked cart lines (cartDetailIds), or of skuId x num bought now. */
	private Map<String, Object> checkout(Request request) {
		Store.User user = server.store.user(request);
		List<Line> lines = new ArrayList<>();
		CartApi.Cart cart = null;
		if (!request.param("skuId").isEmpty()) {
			int count = request.intParam("num", 0);
			if (count < 1) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "num must be at least 1");
			}
			Map<String, Object> sku = CartApi.of(server).sku(request.param("skuId"));
			lines.add(new Line(CartApi.of(server).goodsOf(sku), sku, count, null));
		} else {
			cart = CartApi.of(server).cart(request);
			for (String id : request.param("cartDetailIds").split(",")) {
				if (!id.trim().isEmpty()) {
					CartApi.Line line = CartApi.of(server).line(cart, id.trim());
					lines.add(new Line(line.goods, line.sku, line.count, line));
				}
			}
		}
		if (lines.isEmpty()) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "no goods checked");
		}
		String randomNum = UUID.randomUUID().toString();
		checkouts.put(randomNum, new Checkout(user, lines, cart));
		WalletApi wallet = WalletApi.of(server);
		List<Object> groups = new ArrayList<>();
		for (Map.Entry<Map<String, Object>, List<Line>> shop : byShop(lines).entrySet()) {
			List<Object> items = new ArrayList<>();
			for (Line line : shop.getValue()) {
				items.add(item(line));
			}
			List<Object> coupons = new ArrayList<>();
			for (Object coupon : wallet.coupons(user, "shop", true)) {
				if (shop.getKey().get("name").equals(((Map<?, ?>) coupon).get("storeName"))) {
					coupons.add(coupon);
				}
			}
			groups.add(Json.obj("store", store(shop.getKey()), "detail4AppList", items, "coupons", coupons,
					"totalMoney", money(goodsMoney(shop.getValue())), "reduceMoney", 0, "promotionMoney", 0, "postageVo",
					Json.obj("storeId", String.valueOf(shop.getKey().get("id")), "postagePrice", POSTAGE, "upToPrice",
							FREE_POSTAGE_FROM)));
		}
		List<Object> tickets = new ArrayList<>();
		for (Object coupon : wallet.coupons(user, "goods", true)) {
			Map<String, Object> goods = ticketGoods(coupon);
			if (lines.stream().anyMatch(line -> line.goods == goods)) {
				Map<String, Object> ticket = new LinkedHashMap<>((Map<String, Object>) coupon);
				ticket.put("skuId", String.valueOf(goods.get("id")));
				tickets.add(ticket);
			}
		}
		Map<String, Object> profile = user.toJson();
		return Json.obj("randomNum", randomNum, "address", defaultAddress(user), "cartList", groups,
				"integral", profile.get("integral"), "balance", Double.parseDouble((String) profile.get("money")),
				"redBags", wallet.coupons(user, "platform", true), "itemExchangeTickets", tickets, "isEnterBuy", false);
	}

	private Map<String, Object> ticketGoods(Object ticket) {
		return Catalog.where(server.catalog.goods, "name", ((Map<?, ?>) ticket).get("itemTitle")).get(0);
	}

	private Map<Map<String, Object>, List<Line>> byShop(List<Line> lines) {
		Map<Map<String, Object>, List<Line>> shops = new LinkedHashMap<>();
		for (Line line : lines) {
			shops.computeIfAbsent(Catalog.byId(server.catalog.shops, String.valueOf(line.goods.get("shopId"))),
					shop -> new ArrayList<>()).add(line);
		}
		return shops;
	}

	private Map<String, Object> item(Line line) {
		Map<String, Object> goods = line.goods;
		return Json.obj("orderDetailId", String.valueOf(line.detailId), "cartDetailId",
				line.line == null ? "" : String.valueOf(line.line.id), "skuId", String.valueOf(line.sku.get("id")), "itemId",
				String.valueOf(goods.get("id")), "title", goods.get("name"), "price", money(line.price()), "marketPrice",
				money(((Number) goods.get("marketPrice")).doubleValue()), "count", line.count, "picUrl",
				server.baseUrl() + "images/goods-" + goods.get("id") + ".png", "activityType", "NORMAL", "promotionType",
				0, "storage", line.sku.get("stock"), "isAlreadyComment", line.commented);
	}

	private static Map<String, Object> store(Map<String, Object> shop) {
		return Json.obj("id", String.valueOf(shop.get("id")), "storeName", shop.get("name"), "storeNum",
				String.valueOf(shop.get("id")), "logoUrl", "");
	}

	private static double goodsMoney(List<Line> lines) {
		return lines.stream().mapToDouble(line -> line.price() * line.count).sum();
	}

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static double amount(Request request, String name) {
		try {
			return request.param(name).isEmpty() ? 0 : Double.parseDouble(request.param(name));
		} catch (NumberFormatException e) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", name + " is not an amount");
		}
	}

	private static String decoded(Request request, String name) {
		return URLDecoder.decode(request.param(name), StandardCharsets.UTF_8);
	}

	/** The user's unused coupon of kind with the id; refused when there is none. */
	private Map<String, Object> coupon(Store.User user, String kind, String id) {
		for (Object coupon : WalletApi.of(server).coupons(user, kind, true)) {
			if (String.valueOf(((Map<?, ?>) coupon).get("id")).equals(id)) {
				return (Map<String, Object>) coupon;
			}
		}
		throw new StubServer.ApiError(-7, "COUPON_INVALID", "the coupon cannot be used");
	}

	private static double number(Map<String, Object> map, String key) {
		return ((Number) map.get(key)).doubleValue();
	}

	/**
	 * Submits a quote: one order per shop, each paying its goods less the goods ticket's and shop coupon's saving
	 * (plus postage, withPostage); the red bag, coins (100 a yuan) and balance then pay what is left, order by order.
	 */
	private synchronized Map<String, Object> submit(Request request, boolean withPostage) {
		Store.User user = server.store.user(request);
		Checkout checkout = checkouts.get(request.param("randomNum"));
		if (checkout == null || checkout.user != user) {
			throw new StubServer.ApiError(-4, "OBJECT_NON_EXISTENT", "the checkout has expired, please check out again");
		}
		Map<String, Object> address = address(user, request.param("addressId"));
		for (Line line : checkout.lines) {
			if (line.count > (Integer) line.sku.get("stock")) {
				throw new StubServer.ApiError(-5, "STOCK_NOT_ENOUGH", line.goods.get("name") + ": only "
						+ line.sku.get("stock") + " in stock");
			}
		}
		Map<String, Object> profile = user.toJson();
		int points = request.intParam("integral", 0);
		double balance = amount(request, "balance");
		if (points < 0 || points > (Integer) profile.get("integral")) {
			throw new StubServer.ApiError(-8, "INTEGRAL_NOT_ENOUGH", "not enough lizi coins");
		}
		if (balance < 0 || balance > Double.parseDouble((String) profile.get("money")) + 0.005) {
			throw new StubServer.ApiError(-9, "BALANCE_NOT_ENOUGH", "not enough balance");
		}
		Map<String, String> remarks = jsonStrings(decoded(request, "remark"));
		Map<String, String> invoices = jsonStrings(decoded(request, "invoice"));
		Map<String, Object> ticket = request.param("itemExchangeTicketId").isEmpty() ? null
				: coupon(user, "goods", request.param("itemExchangeTicketId"));
		List<Order> made = new ArrayList<>();
		for (Map.Entry<Map<String, Object>, List<Line>> shop : byShop(checkout.lines).entrySet()) {
			Order order = new Order(ids.incrementAndGet(), user, shop.getKey(), shop.getValue(), address);
			String shopId = String.valueOf(shop.getKey().get("id"));
			order.goodsMoney = goodsMoney(shop.getValue());
			for (Line line : shop.getValue()) {
				line.detailId = ids.incrementAndGet();
				if (ticket != null && line.goods == ticketGoods(ticket) && order.exchangeMoney == 0) {
					order.exchangeMoney = Math.max(0, line.price() - number(ticket, "money"));
				}
			}
			order.memo = remarks.getOrDefault(shopId, "");
			if (invoices.containsKey(shopId)) {
				String invoice = invoices.get(shopId);
				order.invoiceName = invoice.contains("\"company\"") ? "单位" : "个人";
				order.invoiceContent = jsonStrings(invoice).getOrDefault("title", "");
			}
			made.add(order);
		}
		if (ticket != null && made.stream().allMatch(o -> o.exchangeMoney == 0)) {
			throw new StubServer.ApiError(-7, "COUPON_INVALID", "the goods ticket is not for these goods");
		}
		for (String id : request.param("couponIds").split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			Map<String, Object> coupon = coupon(user, "shop", id.trim());
			Order order = made.stream().filter(o -> o.shop.get("name").equals(coupon.get("storeName"))).findFirst()
					.orElseThrow(() -> new StubServer.ApiError(-7, "COUPON_INVALID", "the coupon is not for these shops"));
			if (order.couponId != null || order.goodsMoney - order.exchangeMoney < number(coupon, "limitMoney")) {
				throw new StubServer.ApiError(-7, "COUPON_INVALID", "the goods do not reach the coupon's amount");
			}
			order.couponId = coupon.get("id");
			order.couponMoney = number(coupon, "money");
		}
		double left = 0;
		for (Order order : made) {
			if (withPostage && order.goodsMoney - order.exchangeMoney < FREE_POSTAGE_FROM) {
				order.postage = POSTAGE;
			}
			order.payPrice = order.goodsMoney - order.exchangeMoney - order.couponMoney + order.postage;
			left += order.goodsMoney - order.exchangeMoney - order.couponMoney;
		}
		Map<String, Object> redBag = request.param("redBagId").isEmpty() ? null
				: coupon(user, "platform", request.param("redBagId"));
		if (redBag != null && (number(redBag, "money") > left || number(redBag, "notLessMoney") > left)) {
			throw new StubServer.ApiError(-7, "COUPON_INVALID", "the goods do not reach the red bag's amount");
		}
		double[] pay = { redBag == null ? 0 : number(redBag, "money"), points / 100.0, balance };
		for (Order order : made) {
			order.redBagMoney = Math.min(pay[0], order.payPrice);
			pay[0] -= order.redBagMoney;
			order.pointMoney = Math.min(pay[1], order.payPrice - order.redBagMoney);
			pay[1] -= order.pointMoney;
			order.points = (int) Math.round(order.pointMoney * 100);
			order.balanceMoney = Math.min(pay[2], order.payPrice - order.redBagMoney - order.pointMoney);
			pay[2] -= order.balanceMoney;
			order.payPrice = Math.max(0, order.payPrice - order.redBagMoney - order.pointMoney - order.balanceMoney);
		}
		if (pay[1] > 0.005 || pay[2] > 0.005) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "more coins or balance than the orders cost");
		}
		checkouts.remove(request.param("randomNum"));
		WalletApi wallet = WalletApi.of(server);
		List<String> nums = new ArrayList<>();
		double total = 0;
		for (Order order : made) {
			for (Line line : order.lines) {
				line.sku.put("stock", (Integer) line.sku.get("stock") - line.count);
			}
			if (order.couponId != null) {
				wallet.use(user, order.couponId);
			}
			if (order.points > 0) {
				wallet.coins(user, -order.points, "order", order.orderNum);
			}
			if (order.balanceMoney > 0) {
				wallet.credit(user, -order.balanceMoney, "order", order.orderNum);
			}
			order.status = "UNPAYED";
			if (order.payPrice < 0.005) {
				paid(order, "");
			}
			orders.add(order);
			nums.add(order.orderNum);
			total += order.payPrice;
		}
		if (ticket != null) {
			wallet.use(user, ticket.get("id"));
		}
		if (redBag != null) {
			wallet.use(user, redBag.get("id"));
		}
		if (checkout.cart != null) {
			List<CartApi.Line> gone = new ArrayList<>();
			for (Line line : checkout.lines) {
				gone.add(line.line);
			}
			CartApi.of(server).remove(checkout.cart, gone);
		}
		Map<String, Object> data = Json.obj("status", total < 0.005 ? "DO_NOT_NEED_PAY" : "SUCCESS", "orderNums", nums,
				"payMoney", money(total), "integral", points);
		Map<String, Object> answer = new LinkedHashMap<>(data);
		answer.put("errorCode", data.get("status"));
		answer.put("data", data);
		return answer;
	}

	/** The string members of a JSON object of strings, as the app writes them (remarks, invoices); none when empty. */
	static Map<String, String> jsonStrings(String json) {
		Map<String, String> members = new LinkedHashMap<>();
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\{[^}]*\\})").matcher(json);
		while (m.find()) {
			String value = m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
			members.put(m.group(1), value);
		}
		return members;
	}

	/** The user's orders of a list tab (UNPAYED, UNSHIP, UNRECEIVED, RECEIVED; empty: all), newest first. */
	private List<Order> mine(Store.User user, String tab) {
		List<Order> list = new ArrayList<>();
		for (Order order : orders) {
			expire(order);
			String status = tab.equals("UNSHIP") ? "PAYED" : tab;
			if (order.user == user && !order.deleted && (status.isEmpty() || order.status.equals(status))) {
				list.add(0, order);
			}
		}
		return list;
	}

	/** An unpaid order is cancelled once its pay time is over. */
	private void expire(Order order) {
		if (order.status.equals("UNPAYED") && remaining(order.created.plus(PAY_TIME)) <= 0) {
			cancel(order);
		}
	}

	private static long remaining(LocalDateTime until) {
		return Math.max(0, Duration.between(LocalDateTime.now(), until).getSeconds());
	}

	private Map<String, Object> list(Request request) {
		Store.User user = server.store.user(request);
		List<Order> list = mine(user, request.param("status"));
		int offset = Math.min(list.size(), Math.max(0, request.intParam("offset", 0)));
		int max = Math.max(1, request.intParam("max", 10));
		List<Object> page = new ArrayList<>();
		for (Order order : list.subList(offset, Math.min(list.size(), offset + max))) {
			page.add(Json.obj("order", orderJson(order), "store", store(order.shop), "detail4AppList", items(order)));
		}
		return Json.obj("orderList", page, "totalCount", mine(user, "").size(), "unPayCount", mine(user, "UNPAYED").size(),
				"unShipCount", mine(user, "UNSHIP").size(), "unReceiveCount", mine(user, "UNRECEIVED").size(),
				"unEvaluateCount", mine(user, "RECEIVED").size());
	}

	private List<Object> items(Order order) {
		List<Object> items = new ArrayList<>();
		for (Line line : order.lines) {
			items.add(item(line));
		}
		return items;
	}

	private static String time(LocalDateTime time) {
		return time == null ? "" : time.format(TIME);
	}

	private Map<String, Object> orderJson(Order order) {
		Map<String, Object> address = order.address;
		return Json.obj("id", String.valueOf(order.id), "orderNum", order.orderNum, "storeId",
				String.valueOf(order.shop.get("id")), "status", order.status, "totalPrice", money(order.goodsMoney),
				"changedPrice", money(order.goodsMoney), "oldSumPrice", money(order.goodsMoney), "payPrice",
				money(order.payPrice), "postagePrice", money(order.postage), "pointPrice", money(order.pointMoney),
				"balancePrice", money(order.balanceMoney), "redBagPrice", money(order.redBagMoney), "dateCreated",
				time(order.created), "payDate", time(order.payDate), "sendDate", time(order.sendDate), "receiveDate",
				time(order.receiveDate), "remainPayTime", order.status.equals("UNPAYED")
						? remaining(order.created.plus(PAY_TIME)) : 0,
				"remainReceiveTime", order.status.equals("UNRECEIVED") ? remaining(order.sendDate.plus(RECEIVE_TIME)) : 0,
				"isWithin30Days", order.receiveDate != null && remaining(order.receiveDate.plusDays(30)) > 0,
				"payChannel", order.payChannel, "buyerMemo", order.memo, "invoiceName", order.invoiceName,
				"invoiceContent", order.invoiceContent, "receiver", address.get("receiver"), "telphone",
				address.get("phone"), "province_name", address.get("province"), "city_name", address.get("city"),
				"area_name", address.get("area"), "street", address.get("street"), "fullReduceDiscountPrice", "0",
				"nynjDiscountPrice", "0");
	}

	private Map<String, Object> detail(Order order) {
		expire(order);
		Map<String, Object> detail = Json.obj("order4App", Json.obj("order", orderJson(order), "store", store(order.shop),
				"detail4AppList", items(order), "customerServices", Json.obj("serviceId", String.valueOf(order.shop.get("id")),
						"serviceName", order.shop.get("name"), "shopName", order.shop.get("name"))));
		if (order.couponId != null) {
			detail.put("coupon", Json.obj("id", String.valueOf(order.couponId), "money", (int) order.couponMoney));
		}
		if (order.logisticsName != null) {
			detail.put("logistics", Json.obj("logisticsName", order.logisticsName, "logisticsCode", order.logisticsCode,
					"sendDate", time(order.sendDate)));
		}
		detail.put("logisticsDetails", new ArrayList<>(order.tracks));
		detail.put("logisticStatuses", List.of());
		return detail;
	}

	private Order unpaid(Store.User user, String orderNum) {
		Order order = order(user, orderNum);
		expire(order);
		if (order.status.equals("CANCELED")) {
			throw new StubServer.ApiError(-11, "ORDER_TIMEOUT", "the order was cancelled");
		}
		if (!order.status.equals("UNPAYED")) {
			throw new StubServer.ApiError(-13, "STATUS_INVALID", "the order is not waiting for payment");
		}
		return order;
	}

	/** Starts a deal through the channel for the orders (comma-joined), which must cost payMoney together. */
	private synchronized Map<String, Object> doPay(Request request) {
		Store.User user = server.store.user(request);
		List<Order> paying = new ArrayList<>();
		double total = 0;
		for (String num : request.param("orderNum").split(",")) {
			Order order = unpaid(user, num.trim());
			paying.add(order);
			total += order.payPrice;
		}
		String channel = request.param("channel");
		if (!List.of("ALIPAY", "WXPAY", "CMBC").contains(channel)) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "unknown payment channel");
		}
		if (Math.abs(total - amount(request, "payMoney")) > 0.005) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "the amount does not match the orders");
		}
		String dealNum = "D" + ids.incrementAndGet();
		deals.put(dealNum, new Deal(user, paying, channel));
		Map<String, Object> data = Json.obj("dealNum", dealNum);
		if (channel.equals("ALIPAY")) {
			data.put("aliRes", "out_trade_no=\"" + dealNum + "\"&total_fee=\"" + money(total) + "\"&subject=\"lizi\"");
			data.put("alipayCallbackUrl", server.baseUrl() + "pay/notify/" + dealNum);
		} else if (channel.equals("WXPAY")) {
			data.putAll(Json.obj("appid", "wx-lizi", "partnerid", "lizi", "prepayid", dealNum, "noncestr",
					UUID.randomUUID().toString(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		} else {
			data.put("cmbcPayUrl", server.baseUrl() + "cmbc/pay?deal=" + dealNum);
		}
		return Json.obj("errorCode", "SUCCESS", "data", data);
	}

	/** Cancels an unpaid order: its goods go back in stock, its coins and balance back to the user. */
	private synchronized Map<String, Object> cancel(Order order) {
		if (!order.status.equals("UNPAYED")) {
			throw new StubServer.ApiError(-13, "STATUS_INVALID", "only an unpaid order can be cancelled");
		}
		order.status = "CANCELED";
		for (Line line : order.lines) {
			line.sku.put("stock", (Integer) line.sku.get("stock") + line.count);
		}
		if (order.points > 0) {
			WalletApi.of(server).coins(order.user, order.points, "orderCancel", order.orderNum);
		}
		if (order.balanceMoney > 0) {
			WalletApi.of(server).credit(order.user, order.balanceMoney, "orderCancel", order.orderNum);
		}
		return Json.obj("orderNum", order.orderNum);
	}

	private Map<String, Object> delete(Request request) {
		Order order = order(server.store.user(request), request.param("orderNum"));
		expire(order);
		if (!order.status.equals("CANCELED") && !order.status.equals("FINISHED")) {
			throw new StubServer.ApiError(-13, "STATUS_INVALID", "only a cancelled or finished order can be deleted");
		}
		order.deleted = true;
		return Json.obj("orderNum", order.orderNum);
	}

	private Map<String, Object> confirm(Request request) {
		Order order = order(server.store.user(request), request.param("orderNum"));
		if (!order.status.equals("UNRECEIVED")) {
			throw new StubServer.ApiError(-13, "STATUS_INVALID", "only a shipped order can be received");
		}
		order.status = "RECEIVED";
		order.receiveDate = LocalDateTime.now();
		track(order, "已签收");
		return Json.obj("orderNum", order.orderNum);
	}

	/** Puts an order's goods (orderNum) or the goods skuIds (one of each) in the user's cart again. */
	private Map<String, Object> buyAgain(Request request) {
		Store.User user = server.store.user(request);
		CartApi carts = CartApi.of(server);
		CartApi.Cart cart = carts.cartOf(user);
		if (!request.param("orderNum").isEmpty()) {
			for (Line line : order(user, request.param("orderNum")).lines) {
				carts.add(cart, String.valueOf(line.sku.get("id")), line.count);
			}
		} else {
			List<String> ids = new ArrayList<>();
			for (String id : request.param("skuIds").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
			if (ids.isEmpty()) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "no goods given");
			}
			for (String id : ids) {
				carts.add(cart, id, 1);
			}
		}
		return Json.obj("cartId", String.valueOf(cart.id));
	}

	private Order received(Store.User user, String orderNum) {
		Order order = order(user, orderNum);
		if (!order.status.equals("RECEIVED")) {
			throw new StubServer.ApiError(-13, "STATUS_INVALID", "only received goods can be commented");
		}
		return order;
	}

	/** Comments the order's lines orderDetailIds: the goods' comments get it; all commented, the order is finished. */
	private synchronized Map<String, Object> comment(Request request) {
		Store.User user = server.store.user(request);
		Order order = received(user, request.param("orderNum"));
		String content = request.param("content");
		int rating = request.intParam("rating", 0);
		if (content.isEmpty() || rating < 1 || rating > 5) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "a comment needs a rating of 1 to 5 and some words");
		}
		List<Line> lines = new ArrayList<>();
		for (String id : request.param("orderDetailIds").split(",")) {
			Line line = order.lines.stream().filter(l -> String.valueOf(l.detailId).equals(id.trim()) && !l.commented)
					.findFirst().orElseThrow(() -> new StubServer.ApiError(-4, "OBJECT_NON_EXISTENT",
							"no such goods to comment: " + id));
			lines.add(line);
		}
		for (Line line : lines) {
			line.commented = true;
			Map<String, Object> row = new LinkedHashMap<>();
			row.putAll(Json.obj("id", server.catalog.comments.size() + 1, "goodsId", line.goods.get("id"), "name",
					user.nickname, "scores", rating + "," + rating + "," + rating, "date",
					LocalDateTime.now().toLocalDate().toString(), "spec", "", "skin", 0, "content", content, "pics",
					request.param("pics"), "reply", "", "essence", 0));
			server.catalog.comments.add(row);
		}
		if (order.lines.stream().allMatch(l -> l.commented)) {
			order.status = "FINISHED";
		}
		return Json.obj("orderNum", order.orderNum, "status", order.status);
	}
}
