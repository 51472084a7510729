package com.lorvalin.app.sixty;

import static com.lorvalin.app.Looping.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.stubserver.SixtyApi;
import com.lorvalin.stubserver.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;

/**
 * The backend replacement on 127.0.0.1 for each test, its clock 1 s into a flash-sale round of slot 0
 * (goods 1, 3 and the sold-out 5; the next round offers 2, 4, 6).
 */
public abstract class SixtyTestBase extends BackendTest {

	protected Store.User user;

	@Before
	public void startServer() throws Exception {
		// Whole 2-minute blocks times two give an even minute index. For example, 250000 ms gives
		// 2, then 4, so the clock reads 241000 ms.
		long round = System.currentTimeMillis() / 120000 * 2;
		// round is taken once, so the stub's clock stays fixed for the whole test.
		SixtyApi.of(server).clock = () -> round * 60000 + 1000;
	}

	protected void login() {
		user = server.store.addUser("amy", "secret");
		LiziApplication.getInstance().saveLogin("amy", server.store.login("amy", "secret"), false);
	}

	/** Whether the adverts the splash cached have their pictures in the disk cache. */
	public static boolean advertPicturesCached() {
		try {
			// Missing advert prefs end in the catch below and count as not cached.
			JSONArray adverts = new JSONArray(SharedPrefs.getString("key_preference_advertisement", ""));
			for (int i = 0; i < adverts.length(); i++) {
				if (!ImageLoader.getInstance().getDiskCache().get(adverts.getJSONObject(i).getString("image")).exists()) {
					return false;
				}
			}
			// An empty advert list does not count as cached.
			return adverts.length() > 0;
		} catch (JSONException e) {
			return false;
		}
	}

	/** The next activity that from started of the given class, waiting for it. */
	public static Intent started(Activity from, Class<?> type) throws InterruptedException {
		// A one-element array lets the lambda set the result.
		Intent[] found = new Intent[1];
		await(() -> {
			// Drains started activities until one matches. Skipped ones are consumed and lost,
			// while later ones stay queued.
			for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null;) {
				// Intents without a component are skipped.
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
