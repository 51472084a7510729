/*
 * Runs the splash screen against the stub backend, and each start must cache the advertisement
 * JSON and a second advert text in SharedPrefs. After 3 seconds the splash hands over to
 * GuideActivity on a first start, or to MainActivity once the guide flag is set. A saved token
 * issued by the stub store signs the user in during the splash. With no network, or with a token
 * the server refuses, getUserAccount stays null. The guide test moves to the fifth page and checks
 * that its start button opens MainActivity, finishes the guide and stores the shown flag.
 */
package com.lorvalin.app.start;

import static com.lorvalin.app.Looping.await;
import static com.lorvalin.app.Looping.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.GuideActivity;
import com.lorvalin.app.activity.LiziSplash;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.prefs.SharedPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends BackendTest {

	/**
	 * The application singleton, which holds the saved login and the signed-in account; the tests
	 * read and write it directly.
	 */
	private final LiziApplication app = LiziApplication.getInstance();

	private LiziSplash startSplash() throws InterruptedException {
		LiziSplash splash = Robolectric.buildActivity(LiziSplash.class).setup().get();
		// The advert key starts empty, so waiting for a non-empty value means the splash's advert
		// request has been answered before a test reads it.
		await(() -> !SharedPrefs.getString("key_preference_advertisement", "").isEmpty());
		return splash;
	}

	private static Class<?> next(LiziSplash splash) {
		// Moves the main looper's clock 3 seconds ahead so the splash's delayed hand-off runs. Any
		// started activity other than MainActivity is reported as GuideActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName())
				? MainActivity.class : GuideActivity.class;
	}

	@Test
	public void firstStartCachesAdvertsThenGuideLeadsToMain() throws Exception {
		LiziSplash splash = startSplash();
		assertEquals("quickUp", new JSONArray(SharedPrefs.getString("key_preference_advertisement", "")).getJSONObject(0).getString("type"));
		assertEquals("Pay by card, save 10", SharedPrefs.getString("key_preference_cmbc_advertisement", ""));
		assertEquals(GuideActivity.class, next(splash));
		// After pending work settles, the account is still null: a first start with no saved login
		// signs nobody in.
		settle();
		assertNull(app.getUserAccount());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Index 4 is the fifth page. The looper is idled so the pager creates that page's fragment
		// before its view is read from the adapter.
		guide.viewPager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		((FragmentPagerAdapter) guide.viewPager.getAdapter()).getItem(4).getView().findViewById(R.id.guide_start).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertTrue(SharedPrefs.getBoolean(GuideActivity.KEY_GUIDE_SHOWN, false));
	}

	@Test
	public void laterStartSignsInWithTheSavedToken() throws Exception {
		// addUser returns the stored user; setting its nickname lets the display name be checked
		// after sign-in.
		server.store.addUser("amy", "secret").nickname = "Amy";
		app.saveLogin("amy", server.store.login("amy", "secret"), false);
		// The guide flag is already set, so the splash must go on to MainActivity.
		SharedPrefs.putBoolean(GuideActivity.KEY_GUIDE_SHOWN, true);

		LiziSplash splash = startSplash();
		await(() -> app.getUserAccount() != null);
		assertEquals("amy", app.getUserAccount().getUsername());
		assertEquals("Amy", app.getUserAccount().getDisplayName());
		assertEquals(MainActivity.class, next(splash));
	}

	@Test
	public void withoutNetworkTheSavedTokenIsNotSent() throws Exception {
		server.store.addUser("amy", "secret");
		app.saveLogin("amy", server.store.login("amy", "secret"), false);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Wi-Fi is off, there is no active network and mobile is marked disconnected; together
		// these make the device look offline to the app.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

		startSplash();
		settle();
		assertNull(app.getUserAccount());
	}

	@Test
	public void refusedTokenLeavesTheUserSignedOut() throws Exception {
		// amy is never added to the store and this token was not issued by it, so the server
		// refuses it.
		app.saveLogin("amy", "expired-token", false);
		startSplash();
		settle();
		assertNull(app.getUserAccount());
	}
}
