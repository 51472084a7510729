// Part of the backend replacement (stubs/server): the server's state — accounts with passwords and login tokens.
package com.lorvalin.stubserver;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class Store {

	public final class User {
		public final String username;
		public String password;
		public String nickname;
		public String mobile = "";

		User(String username, String password) {
			this.username = username;
			this.password = password;
			this.nickname = username;
		}

		public Map<String, Object> toJson() {
			Map<String, Object> json = Json.obj("username", username, "nickname", nickname, "mobile", mobile, "headPic", "", "level", 1);
			profile.forEach(fields -> fields.accept(this, json));
			return json;
		}
	}

	/** What the areas add to a user's fields (balance, coupon and message counts, ...), computed when written. */
	public final List<BiConsumer<User, Map<String, Object>>> profile = new CopyOnWriteArrayList<>();

	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, User> tokens = new ConcurrentHashMap<>();

	public User addUser(String username, String password) {
		if (username.isEmpty() || password.isEmpty()) {
			throw new StubServer.ApiError(-2, "PARAM_INVALID", "username and password are required");
		}
		if (users.putIfAbsent(username, new User(username, password)) != null) {
			throw new StubServer.ApiError(-3, "USER_EXISTS", "user already exists");
		}
		return users.get(username);
	}

	/** Checks the password and hands out a new token. */
	public String login(String username, String password) {
		User user = users.get(username);
		if (user == null || !user.password.equals(password)) {
			throw new StubServer.ApiError(-1, "LOGIN_FAILED", "wrong username or password");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return token;
	}

	/** The user the request's token belongs to; refused when the token is missing or unknown. */
	public User user(Request request) {
		User user = tokens.get(request.param("token"));
		if (user == null) {
			throw new StubServer.ApiError(-10, "NOT_LOGIN", "please log in");
		}
		return user;
	}

	public void logout(Request request) {
		tokens.remove(request.param("token"));
	}
}
