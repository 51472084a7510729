package com.lorvalin.app.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

	/** Runs the main looper until condition holds (answers arrive from the network threads). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets answers that change nothing arrive. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
