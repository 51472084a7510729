/*
 * Helpers shared by the account tests. logIn registers a user on the test server and stores that
 * user's login token in the application. The static helpers tap views, fill fields, read text and
 * turn the last started intent into a running activity. click idles the main looper after each
 * tap, so the work the tap posts has run before the caller checks anything.
 */
package com.lorvalin.app.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.stubserver.Store;

import org.robolectric.Robolectric;

/** The backend replacement on 127.0.0.1 for each test, a signed-in user, and the taps a user makes. */
public abstract class MeTestBase extends BackendTest {

	protected Store.User logIn(String name) {
		// Every user gets the password "secret1"; the returned user lets tests read its
		// server-side state.
		Store.User user = server.store.addUser(name, "secret1");
		LiziApplication.getInstance().saveLogin(name, server.store.login(name, "secret1"), false);
		return user;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity the caller started, as the system would run it. */
	protected static Activity started(Activity caller) {
		// Consumes the caller's oldest started intent, so each intent is handed out once. setup
		// runs the whole start lifecycle, and an unknown class becomes a test failure.
		Intent next = shadowOf(caller).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
