package com.lorvalin.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.stubserver.StubServer;

import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

/** Base of the tests against the backend replacement: started on 127.0.0.1 as the app's base URL for each test. */
public abstract class BackendTest {

	protected StubServer server;

	@Before
	public void startBackend() throws Exception {
		oneHttpContextAThread();
		server = StubServer.start();
		SharedPrefs.putString(ApiClient.KEY_BASE_URL, server.baseUrl());
	}

	@After
	public void stopBackend() throws Exception {
		// the test's requests answer while its screens are there, not in the next test's
		ThreadPoolExecutor requests = (ThreadPoolExecutor) appClient().getThreadPool();
		Looping.await(() -> requests.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	private static AsyncHttpClient appClient() throws ReflectiveOperationException {
		Field client = ApiClient.class.getDeclaredField("client");
		client.setAccessible(true);
		return (AsyncHttpClient) client.get(null);
	}

	/**
	 * The library's AsyncHttpClient (1.4.9) keeps one HttpContext for all its threads, so two requests at once can take
	 * each other's connection and fail with "Connection has been shut down"; the tests give each thread its own context.
	 */
	private static void oneHttpContextAThread() throws ReflectiveOperationException {
		Field context = AsyncHttpClient.class.getDeclaredField("httpContext");
		context.setAccessible(true);
		ThreadLocal<HttpContext> contexts = ThreadLocal.withInitial(BasicHttpContext::new);
		context.set(appClient(), new HttpContext() {
			@Override
			public Object getAttribute(String id) {
				return contexts.get().getAttribute(id);
			}

			@Override
			public void setAttribute(String id, Object value) {
				contexts.get().setAttribute(id, value);
			}

			@Override
			public Object removeAttribute(String id) {
				return contexts.get().removeAttribute(id);
			}
		});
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
