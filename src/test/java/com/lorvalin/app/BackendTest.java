package com.lorvalin.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

	/** The page the web view loaded, as its server answers it: HTML, its text. */
	protected static String page(WebView view) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		assertEquals("text/html; charset=utf-8", connection.getContentType());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
