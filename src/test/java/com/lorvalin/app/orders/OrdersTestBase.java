package com.lorvalin.app.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.stubserver.AddressApi;
import com.lorvalin.stubserver.Json;
import com.lorvalin.stubserver.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The backend replacement for each test, a signed-in user with an address, and the taps a user makes. */
public abstract class OrdersTestBase extends BackendTest {

	protected Store.User amy;
	private String token;

	/**
	 * Runs before each test, so every test starts with amy signed in. post() reuses this token.
	 */
	@Before
	public void startServer() throws Exception {
		amy = server.store.addUser("amy", "secret1");
		token = server.store.login("amy", "secret1");
		LiziApplication.getInstance().saveLogin("amy", token, false);
	}

	protected void addAddress() {
		// The address id "7" is the addressId every order submitted in these tests uses.
		AddressApi.of(server).list(amy).add(Json.obj("id", "7", "sequence", 1, "receiver", "Amy", "phone", "13800000000",
				"province", "上海", "city", "上海", "area", "徐汇区", "street", "Road 1"));
	}

	/** A request to the server as the app makes it (form POST with the user's token); the answer's JSON. */
	protected JSONObject post(String path, String... keysAndValues) throws Exception {
		// The token goes first. Only values are URL-encoded, so keys must already be form-safe and
		// come in pairs; an odd count throws.
		StringBuilder form = new StringBuilder("token=" + token);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append('&').append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		// Writing a body makes the connection send a POST.
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// From 400 up the body is read from the error stream, since getInputStream throws there.
		try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Buys count of the goods now (checkout and submit as the buy-now screen does); the order's number. */
	protected String order(String goodsId, int count) throws Exception {
		// The quote's randomNum can be submitted once, so each call takes a fresh quote.
		JSONObject quote = post("cart/checkoutV3", "skuId", goodsId, "num", String.valueOf(count)).getJSONObject("data");
		JSONObject made = post("order/checkout", "randomNum", quote.getString("randomNum"), "addressId", "7");
		// Only the first order number is returned.
		return made.getJSONArray("orderNums").getString(0);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the caller started, as the system would run it. */
	protected static Activity started(Activity caller) {
		Intent next = shadowOf(caller).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
