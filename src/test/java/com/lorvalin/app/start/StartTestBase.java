package com.lorvalin.app.start;

import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/** Points the app at a backend replacement on 127.0.0.1 for each test. */
abstract class StartTestBase {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		SharedPrefs.putString(ApiClient.KEY_BASE_URL, server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

}
