package com.lorvalin.app.category;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.viewpager.sticky.StickHeaderViewPager;
import com.lorvalin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Points the app at a backend replacement on 127.0.0.1 for each test. */
abstract class CategoryTestBase {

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

	/** The app from its start: the main screen with its category tab tapped and the tab's page turned to. */
	static MainActivity categoryPage(int page) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_category).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = ((StickHeaderViewPager) main.findViewById(R.id.sticky_header_viewpager)).getViewPager();
		pager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
