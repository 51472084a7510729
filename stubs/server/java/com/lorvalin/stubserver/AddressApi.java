// Part of the backend replacement (stubs/server): each user's receiving addresses — receiver, mobile, a province, city
// and district of the region table, street — with one default (the first saved, or the one set); list, show, save,
// set default and delete. Receiver and street are kept as the app sends them (URL-encoded).
package com.lorvalin.stubserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AddressApi {

	private static final Map<StubServer, AddressApi> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	private final StubServer server;
	private final Map<Store.User, List<Map<String, Object>>> addresses = new ConcurrentHashMap<>();
	private int nextId = 1;

	private AddressApi(StubServer server) {
		this.server = server;
	}

	public static AddressApi of(StubServer server) {
		return STATES.get(server);
	}

	static void register(StubServer server) {
		AddressApi api = new AddressApi(server);
		STATES.put(server, api);
		server.on("address/userAddress", request -> Json.obj("data", api.list(server.store.user(request))));
		server.onRaw("address/showAddress", request -> api.address(server.store.user(request), request.param("id")));
		server.on("address/createEdit", request -> Json.obj("id", api.save(request).get("id")));
		server.on("address/setDefaultAddress", request -> {
			Map<String, Object> address = api.address(server.store.user(request), request.param("id"));
			api.list(server.store.user(request)).forEach(a -> a.put("sequence", a == address ? 1 : 0));
			return Json.obj("id", address.get("id"));
		});
		server.on("address/deleteAddress", request -> {
			Store.User user = server.store.user(request);
			api.list(user).remove(api.address(user, request.param("id")));
			return Json.obj("id", request.param("id"));
		});
	}

	/** The user's addresses, in the order they were added. */
	public List<Map<String, Object>> list(Store.User user) {
		return addresses.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
	}

	/** The user's address of the id; refused when the user has none such. */
	public Map<String, Object> address(Store.User user, String id) {
		for (Map<String, Object> address : list(user)) {
			if (address.get("id").equals(id)) {
				return address;
			}
		}
		throw new StubServer.ApiError(-1, "ERROR", "no such address: " + id);
	}

	/** Creates the address, or edits the one of "id"; "default" 1 makes it the only default. */
	private Map<String, Object> save(Request request) {
		Store.User user = server.store.user(request);
		String district = region(request.param("a_code"), region(request.param("c_code"),
				region(request.param("p_code"), "0")));
		if (request.param("receiver").isEmpty() || request.param("street").isEmpty()
				|| !request.param("phone").matches("1\\d{10}") || district == null) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "receiver, mobile, region and street are required");
		}
		List<Map<String, Object>> list = list(user);
		Map<String, Object> address;
		synchronized (list) {
			if (request.param("id").isEmpty()) {
				address = Json.obj("id", String.valueOf(nextId++), "sequence", list.isEmpty() ? 1 : 0);
				list.add(address);
			} else {
				address = address(user, request.param("id"));
			}
		}
		String province = name(request.param("p_code"));
		address.put("receiver", request.param("receiver"));
		address.put("phone", request.param("phone"));
		address.put("p_code", request.param("p_code"));
		address.put("c_code", request.param("c_code"));
		address.put("a_code", request.param("a_code"));
		address.put("province", province);
		address.put("priovince", province);
		address.put("city", name(request.param("c_code")));
		address.put("area", name(request.param("a_code")));
		address.put("street", request.param("street"));
		if (request.param("default").equals("1")) {
			list.forEach(a -> a.put("sequence", a == address ? 1 : 0));
		}
		return address;
	}

	/** The code when it names a region under parent, else null (also for a null parent). */
	private String region(String code, String parent) {
		for (Map<String, Object> row : server.catalog.regions) {
			if (parent != null && String.valueOf(row.get("code")).equals(code)
					&& String.valueOf(row.get("parent")).equals(parent)) {
				return code;
			}
		}
		return null;
	}

	private String name(String code) {
		return String.valueOf(Catalog.where(server.catalog.regions, "code", code).get(0).get("name"));
	}
}
