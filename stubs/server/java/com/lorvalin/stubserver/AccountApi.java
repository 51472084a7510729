// Part of the backend replacement (stubs/server): accounts — password and third-party login, the token's user, registration
// by phone (with an SMS code the server issues and keeps per phone) or email, forgotten and changed passwords,
// phone binding.
package com.lorvalin.stubserver;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountApi {

	private static final Map<StubServer, AccountApi> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	private final Store store;
	/** The last SMS code sent to each phone. */
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	/** The account each phone is registered or bound to. */
	private final Map<String, Store.User> phones = new ConcurrentHashMap<>();
	/** The account of each third-party sign-in, by type and open id. */
	private final Map<String, Store.User> oauthUsers = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	private AccountApi(Store store) {
		this.store = store;
	}

	/** The SMS code the server last sent to phone (as a phone would receive it), or null. */
	public static String smsCode(StubServer server, String phone) {
		return STATES.get(server).smsCodes.get(phone);
	}

	static void register(StubServer server) {
		AccountApi api = new AccountApi(server.store);
		STATES.put(server, api);
		// A phone typed as login name keeps the grouping spaces of the phone field.
		server.on("j_spring_security_check", request -> api.login(request.param("j_username").replace(" ", ""),
				request.param("j_password")));
		server.on("user/login", request -> api.login(request.param("username"), request.param("pwd")));
		// The signed-in user of the token: the splash's auto-login and the refresh after a forced phone binding.
		server.on("user/home", request -> api.answer(request.param("token"), server.store.user(request)));
		server.on("user/oauthLogin", request -> {
			String username = required(request, "type") + "_" + required(request, "openId");
			Store.User user = api.oauthUsers.computeIfAbsent(username,
					name -> server.store.addUser(name, UUID.randomUUID().toString()));
			return api.login(username, user.password);
		});
		server.on("user/phoneCheck", api::sendCode);
		server.on("user/phoneRegister", request -> {
			String phone = phone(request);
			api.checkCode(phone, request.param("code"));
			if (api.phones.containsKey(phone)) {
				throw new StubServer.ApiError(-12, "PHONE_BOUND", "this phone is already in use");
			}
			Store.User user = server.store.addUser(phone, request.param("pwd"));
			user.mobile = phone;
			api.phones.put(phone, user);
			api.smsCodes.remove(phone);
			return user.toJson();
		});
		server.on("user/emailRegister", request -> {
			String email = request.param("email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "invalid email address");
			}
			return server.store.addUser(email, request.param("pwd")).toJson();
		});
		server.on("user/resetPwd", request -> {
			String phone = phone(request);
			Store.User user = api.phones.get(phone);
			if (user == null) {
				throw new StubServer.ApiError(-6, "PHONE_UNKNOWN", "no account has this phone");
			}
			api.checkCode(phone, request.param("code"));
			user.password = required(request, "pwd");
			api.smsCodes.remove(phone);
			return Json.obj();
		});
		server.on("user/editPwd", request -> {
			Store.User user = server.store.user(request);
			if (!user.password.equals(request.param("oldPassword"))) {
				throw new StubServer.ApiError(-5, "PASSWORD_WRONG", "the old password is wrong");
			}
			String password = required(request, "newPassword");
			if (!password.equals(request.param("confirmPassword"))) {
				throw new StubServer.ApiError(-2, "PARAM_INVALID", "the passwords differ");
			}
			user.password = password;
			return Json.obj();
		});
		server.on("user/bindedPhone", request -> {
			Store.User user = server.store.user(request);
			String phone = phone(request);
			api.checkCode(phone, request.param("code"));
			Store.User owner = api.phones.get(phone);
			if (owner != null && owner != user) {
				throw new StubServer.ApiError(-12, "PHONE_BOUND", "this phone is bound to another account");
			}
			api.phones.remove(user.mobile, user);
			user.mobile = phone;
			api.phones.put(phone, user);
			if (!request.param("password").isEmpty()) {
				user.password = request.param("password");
			}
			api.smsCodes.remove(phone);
			return api.answer(request.param("token"), user);
		});
	}

	private Map<String, Object> login(String username, String password) {
		String token = store.login(username, password);
		return answer(token, store.user(new Request("", "token=" + token, null)));
	}

	/** A login's answer: the user's fields with the token. */
	private Map<String, Object> answer(String token, Store.User user) {
		Map<String, Object> data = user.toJson();
		data.put("token", token);
		data.put("m_binded", !user.mobile.isEmpty());
		return data;
	}

	/** Type 0 (or none) registers the phone, 1 resets its account's password, 2 binds it to the logged-in user. */
	private Object sendCode(Request request) {
		String phone = phone(request);
		String type = request.param("type");
		if (type.equals("2")) {
			store.user(request);
		}
		if (type.equals("1") ? !phones.containsKey(phone) : phones.containsKey(phone)) {
			throw type.equals("1") ? new StubServer.ApiError(-6, "PHONE_UNKNOWN", "no account has this phone")
					: new StubServer.ApiError(-12, "PHONE_BOUND", "this phone is already in use");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return Json.obj("validateCode", code);
	}

	private void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
			throw new StubServer.ApiError(-11, "CODE_INVALID", "wrong verification code");
		}
	}

	private static String phone(Request request) {
		String phone = request.param("phone").replace(" ", "");
		if (!phone.matches("1\\d{10}")) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "invalid phone number");
		}
		return phone;
	}

	private static String required(Request request, String name) {
		String value = request.param(name);
		if (value.isEmpty()) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", name + " is required");
		}
		return value;
	}
}
