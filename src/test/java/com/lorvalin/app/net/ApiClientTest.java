/*
 * Tests ApiClient.request against the test server. send issues a request with action 7 and a
 * callback that stores the parsed response and the returned action in fields, then waits until the
 * response arrives. The tests cover a parsed success, an error code with its message, an
 * unreachable server, a body that is not JSON, and how ApiResponse reads answers without a code.
 */
package com.lorvalin.app.net;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.BackendTest;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends BackendTest {

	private ApiResponse response;
	/**
	 * Stays -1 until the callback runs, so the first test can tell that 7 came back through the
	 * listener.
	 */
	private int action = -1;

	private void send(String path, RequestParams params) throws InterruptedException {
		ApiClient.request(path, params, 7, (result, requestAction) -> {
			response = result;
			action = requestAction;
		});
		// JUnit makes a new instance per test, so response starts null and the wait ends on this
		// request's answer.
		await(() -> response != null);
	}

	@Test
	public void answerReachesListenerParsed() throws Exception {
		send("config/advertisementV2", null);
		assertEquals(7, action);
		assertTrue(response.isSuccess());
		assertEquals(3, response.getJson().getObject("model").getArray("advertList").length());
	}

	@Test
	public void aBaseUrlRequestStaysOnTheBaseUrlWithTheOutsideUrlSet() throws Exception {
		// Points the outside URL at the same server; a base-URL path must still reach its answer.
		SharedPrefs.putString(ApiClient.KEY_OUTSIDE_URL, server.baseUrl());
		send("config/advertisementV2", null);
		assertTrue(response.isSuccess());
	}

	@Test
	public void errorCodeComesWithItsMessage() throws Exception {
		server.store.addUser("amy", "secret");
		RequestParams params = new RequestParams();
		params.put("username", "amy");
		params.put("pwd", "wrong");
		send("user/login", params);
		assertTrue(response.isFailed());
		assertEquals("LOGIN_FAILED", response.getErrorCode());
		assertEquals("wrong username or password", response.getMessage());
	}

	@Test
	public void unreachableServerIsFailed() throws Exception {
		// With the server stopped the request fails, and the failure still reaches the callback,
		// with CODE_FAILED.
		server.stop();
		send("config/advertisementV2", null);
		assertTrue(response.isFailed());
		assertEquals(ApiResponse.CODE_FAILED, response.getCode());
	}

	@Test
	public void malformedBodyIsFailed() throws Exception {
		// Port 0 takes a free loopback port. This server answers every path with an HTML page and
		// status 200.
		HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		html.createContext("/", exchange -> {
			byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		html.start();
		SharedPrefs.putString(ApiClient.KEY_BASE_URL, "http://127.0.0.1:" + html.getAddress().getPort() + "/");
		try {
			send("config/advertisementV2", null);
		} finally {
			// Stopped in finally, so the extra server goes away even when the wait throws.
			html.stop(0);
		}
		assertTrue(response.isFailed());
		assertEquals(ApiResponse.CODE_FAILED, response.getCode());
	}

	@Test
	public void anOutsideAnswerWithoutACodeFailsOnlyWithAnError() {
		// An answer with no code counts as success unless it carries an error object.
		assertTrue(new ApiResponse("{\"id\":\"2\"}").isSuccess());
		assertTrue(new ApiResponse("{\"error\":{\"code\":120010223,\"type\":\"NotFound\"}}").isFailed());
	}
}
