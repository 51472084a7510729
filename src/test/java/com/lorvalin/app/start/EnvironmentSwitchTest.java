/*
 * Checks the environment picker screen while a user is signed in against the stub server. Clicking
 * the row at position 3 must save that environment's base URL under ApiClient's key and clear the
 * saved token. Once the old server answers the logout, the login screen must open.
 */
package com.lorvalin.app.start;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.HuanJingActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentSwitchTest extends BackendTest {

	@Test
	public void choosingAnEnvironmentLogsOutOfTheOldOneAndStoresItsUrl() throws Exception {
		LiziApplication app = LiziApplication.getInstance();
		server.store.addUser("amy", "secret");
		// The saved token comes from the stub store's own login for amy, so the logout sent on
		// switching refers to a session the old server knows.
		app.saveLogin("amy", server.store.login("amy", "secret"), false);
		HuanJingActivity screen = Robolectric.buildActivity(HuanJingActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.hj_listview);

		// performItemClick takes a view, a position and an id; with a null view, position 3 and id
		// 3 pick the fourth row, whose URL the next assertion expects.
		list.performItemClick(null, 3, 3);

		assertEquals("https://api.store.example/0.7/", SharedPrefs.getString(ApiClient.KEY_BASE_URL, ""));
		// The token is already null here, before any waiting, so it is cleared on the click itself
		// and not when the logout reply arrives.
		assertNull(app.getSavedToken());
		// The login screen follows the old server's logout answer (the timeout is never reached here).
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
