package com.lorvalin.app;

import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

/** Base of the tests against the backend replacement: started on 127.0.0.1 as the app's base URL for each test. */
public abstract class BackendTest {

	protected StubServer server;

	@Before
	public void startBackend() throws Exception {
		server = StubServer.start();
		SharedPrefs.putString(ApiClient.KEY_BASE_URL, server.baseUrl());
	}

	@After
	public void stopBackend() {
		server.stop();
	}
}
