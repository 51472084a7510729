/*
 * Drives the app's three push receivers under Robolectric and checks what each message and each
 * tap leads to. Umeng messages go straight to PushAgent, while XG and Baidu messages arrive as
 * broadcasts on the application. Each tap test finds the screen the app started through opened,
 * which consumes the application's started-intent queue, so an intent skipped while looking for
 * one screen is gone for later lookups.
 */
package com.lorvalin.app.push;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.LiziSplash;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.WebViewActivity;
import com.lorvalin.app.receiver.NotificationDbHelper;
import com.lorvalin.app.sixty.SixtyTestBase;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends SixtyTestBase {

	private Application app;

	/** The start (splash) turns both push services on. */
	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LiziSplash.class).setup();
	}

	/**
	 * Takes started intents off the queue until one names the given class, and hands that
	 * condition to await. Intents for other screens are dropped, and a miss resets the slot to
	 * null so the check can run again.
	 */
	private Intent opened(Class<?> type) throws InterruptedException {
		Intent[] found = new Intent[1];
		await(() -> {
			for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null;) {
				found[0] = next.getComponent().getClassName().equals(type.getName()) ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Builds a tapped Umeng message with only the two extras the routing reads. Type picks the
	 * target and key is its argument, so type 0 with key 3 opens goods detail with item id 3.
	 */
	private static UMessage click(String type, String key) {
		UMessage msg = new UMessage();
		msg.extra.put("type", type);
		msg.extra.put("key", key);
		return msg;
	}

	@Test
	public void umengMessageIsShownAndItsTapOpensItsTarget() throws Exception {
		UMessage msg = new UMessage();
		// Builder id 1 is the case that the assertions below tie to the app's own notification
		// layout.
		msg.builder_id = 1;
		msg.title = "Flash sale";
		msg.text = "A new round at noon";
		PushAgent.getInstance(app).deliver(app, msg);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		assertEquals(R.layout.layout_notification_view, shadowOf(manager).getAllNotifications().get(0).contentView.getLayoutId());

		// Type 0 passes its key as itemId, type 4 passes it as url to the web view, and an unknown
		// type x falls back to the main screen.
		PushAgent.getInstance(app).click(app, click("0", "3"));
		assertEquals("3", opened(GoodDetailActivity.class).getStringExtra("itemId"));
		PushAgent.getInstance(app).click(app, click("4", "http://m.shop.example/activity/spring"));
		assertEquals("http://m.shop.example/activity/spring", opened(WebViewActivity.class).getStringExtra("url"));
		PushAgent.getInstance(app).click(app, click("x", ""));
		opened(MainActivity.class);
	}

	@Test
	public void xgShownMessageIsStoredAndItsTapOpensItsTarget() throws Exception {
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).putExtra("type", XGPushBaseReceiver.SHOWED)
				.putExtra("msg_id", 7L).putExtra("title", "Flash sale").putExtra("content", "Round at noon"));
		await(() -> count(app) == 1);

		// Action type 0 carries its target as JSON in custom_content. Type 3 with key 2 opens the
		// shop with shopIdStr 2, and the same type without a key falls back to the main screen.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).putExtra("type", XGPushBaseReceiver.CLICKED)
				.putExtra("action_type", 0L).putExtra("custom_content", "{\"type\":\"3\",\"key\":\"2\"}"));
		assertEquals("2", opened(ShopActivity.class).getStringExtra("shopIdStr"));
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).putExtra("type", XGPushBaseReceiver.CLICKED)
				.putExtra("action_type", 0L).putExtra("custom_content", "{\"type\":\"3\"}"));
		opened(MainActivity.class);
	}

	/**
	 * Polled by await. It looks for the msg_id 7 sent in the SHOWED broadcast, and
	 * try-with-resources closes the cursor on every poll.
	 */
	private static int count(Context context) {
		try (Cursor rows = new NotificationDbHelper(context).getReadableDatabase()
				.rawQuery("SELECT title FROM notification WHERE msg_id = ?", new String[] {"7"})) {
			return rows.getCount();
		}
	}

	@Test
	public void baiduNotificationTapShowsTheApp() throws Exception {
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION)
				.putExtra("type", FrontiaPushMessageReceiver.NOTIFICATION_CLICKED).putExtra("title", "Flash sale"));
		// A tapped Baidu notification should surface as a toast that holds the app name.
		await(() -> app.getString(R.string.app_name).equals(ShadowToast.getTextOfLatestToast()));
	}
}
