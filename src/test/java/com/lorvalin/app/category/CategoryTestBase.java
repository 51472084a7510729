package com.lorvalin.app.category;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.viewpager.sticky.StickHeaderViewPager;

import org.robolectric.Robolectric;

/** The category tab reached from the app's start, against the backend replacement. */
abstract class CategoryTestBase extends BackendTest {

	/** The app from its start: the main screen with its category tab tapped and the tab's page turned to. */
	static MainActivity categoryPage(int page) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_category).performClick();
		// Idles so the tab's fragment and pager exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = ((StickHeaderViewPager) main.findViewById(R.id.sticky_header_viewpager)).getViewPager();
		pager.setCurrentItem(page);
		// Idles so the chosen page is attached and starts its load.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static Intent started(Activity activity) {
		// Takes the intent off Robolectric's queue, so each call returns the next one, or null if
		// none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
