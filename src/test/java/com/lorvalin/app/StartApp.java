package com.lorvalin.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvalin.app.activity.GuideActivity;
import com.lorvalin.app.activity.LizHomePopupAdvertisementActivity;
import com.lorvalin.app.activity.LiziFullAdvertisementActivity;
import com.lorvalin.app.activity.LiziSplash;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.sixty.SixtyTestBase;
import com.lorvalin.stubserver.StubServer;
import com.lorvalin.stubserver.chat.ChatServer;
import com.mitenia.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The README's start command: starts the backend replacement on 127.0.0.1, points the app's stored base URL at it,
 * launches the manifest's launcher activity and follows each activity the app starts, the way a user would go
 * through the guide; then starts the app a second time. Prints each screen reached with its visible texts and saves
 * a PNG of the last one under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The adverts the home opens at the start, with the button that closes each. */
	private static final Map<Class<?>, Integer> ADVERT_CLOSE_BUTTONS = Map.of(LiziFullAdvertisementActivity.class,
			R.id.close_btn, LizHomePopupAdvertisementActivity.class, R.id.btn_close);

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		ChatServer chat = new ChatServer();
		try {
			SharedPrefs.putString(ApiClient.KEY_BASE_URL, server.baseUrl());
			// Both URLs point at the stub, so no request leaves the machine.
			SharedPrefs.putString(ApiClient.KEY_OUTSIDE_URL, server.baseUrl());
			// The chat SDK reads its server list from "serverlist" in its "XNSP" preferences.
			SPHelper.getInstance(LiziApplication.getInstance(), "XNSP").putValue("serverlist", chat.serverListUrl());
			System.out.println("Backend replacement at " + server.baseUrl());
			System.out.println("Chat server replacement at " + chat.baseUrl());
			System.out.println("== First start");
			assertEquals(MainActivity.class, run().getClass());
			System.out.println("== Second start");
			// The second start runs with the state the first start left behind.
			Activity main = run();
			assertEquals(MainActivity.class, main.getClass());
			save(main, new File("target/start-screen.png"));
		} finally {
			chat.stop();
			server.stop();
		}
	}

	/** Launches the launcher activity and follows the activities the app starts until none follows. */
	private static Activity run() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(LiziApplication.getInstance().getPackageName());
		List<ResolveInfo> launchers = LiziApplication.getInstance().getPackageManager().queryIntentActivities(launch, 0);
		// Takes the first launcher the package manager resolves.
		Intent next = launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		Activity activity = null;
		Activity caller = null;
		while (next != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			Integer close = ADVERT_CLOSE_BUTTONS.get(activity.getClass());
			// Adverts get 5 rounds of 100 ms. Other screens get 50 rounds, 5 s of looper clock, so
			// delayed starts can fire.
			for (int i = 0; i < (close == null ? 50 : 5); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
			if (activity instanceof LiziSplash) {
				// The home needs the advert pictures cached before it is reached.
				Looping.await(SixtyTestBase::advertPicturesCached);
			}
			if (activity instanceof MainActivity) {
				awaitHome(activity);
			}
			print(activity);
			if (activity instanceof GuideActivity) {
				finishGuide((GuideActivity) activity);
			}
			if (close != null) {
				// An advert: closed as a user would, its answer goes back to the screen that started it.
				activity.findViewById(close).performClick();
				// caller is the screen that started the advert. The loop then goes on from it, to
				// find what it starts next.
				shadowOf(caller).receiveResult(next, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				activity = caller;
			}
			caller = activity;
			// null ends the loop, and the last screen reached is returned.
			next = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	/** Until the home tab shows the menu and goods of its first answers and has started its full-screen advert. */
	private static void awaitHome(Activity main) throws InterruptedException {
		GridView menu = (GridView) main.findViewById(R.id.gv_menu);
		ViewGroup goods = (ViewGroup) main.findViewById(R.id.goods_view_container);
		// Also waits until the home has started its advert, so the loop follows into it.
		Looping.awaitTicking(() -> menu.getCount() > 0 && goods.getChildCount() > 0
				&& shadowOf(main).peekNextStartedActivity() != null);
	}

	/** Pages to the guide's last page and taps its start button. */
	private static void finishGuide(GuideActivity guide) {
		int last = guide.viewPager.getAdapter().getCount() - 1;
		// Idling after paging creates the last page's view before its button is clicked.
		guide.viewPager.setCurrentItem(last);
		shadowOf(Looper.getMainLooper()).idle();
		((FragmentPagerAdapter) guide.viewPager.getAdapter()).getItem(last).getView().findViewById(R.id.guide_start)
				.performClick();
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println(activity.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Hidden views and everything under them are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Fixed at 480x800 so the PNG has a size independent of the test window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/ if it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
