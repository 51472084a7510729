/*
 * Tests the me tab, profile editing, avatar and photo uploads, the settings screen, update
 * downloads, feedback and messages against the stub backend set up through MeTestBase. Users are
 * created and logged in with logIn. Server state is seeded or read through the store and the
 * WalletApi and MeApi helpers. Screens are built with Robolectric and driven by clicks, typed
 * text, dialogs and handed-back activity results. Requests and downloads finish on other threads,
 * so the tests wait with await until a label, toast or finishing state shows the answer. The
 * update test also runs its own loopback HTTP server for the package files and stops it in a
 * finally block.
 */
package com.lorvalin.app.me;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.DrDetailActivity;
import com.lorvalin.app.activity.FeedBackActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.MessageActivity;
import com.lorvalin.app.activity.PhotoPickActivity;
import com.lorvalin.app.activity.SettingsActivity;
import com.lorvalin.app.activity.UserEditActivity;
import com.lorvalin.app.adapter.MenuAdapter;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.service.UpdateService;
import com.lorvalin.stubserver.Json;
import com.lorvalin.stubserver.MeApi;
import com.lorvalin.stubserver.Store;
import com.lorvalin.stubserver.WalletApi;
import com.sun.net.httpserver.HttpServer;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends MeTestBase {

	/**
	 * Builds the main screen through setup (created, started and resumed) and switches to the me
	 * tab; the tab then loads the profile over the network.
	 */
	private static MainActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tab_me);
		return main;
	}

	@Test
	public void meTabShowsTheUserAndOpensItsScreens() throws Exception {
		Store.User amy = logIn("amy");
		// Sets server state before the screen loads: a wallet credit of 12.5, which must show as
		// 12.50, and two messages. A local unread count of 1 is also set on the application.
		WalletApi.of(server).credit(amy, 12.5, "refund", "T1");
		MeApi.of(server).send(amy, "Shipped", "T1 is on its way");
		MeApi.of(server).send(amy, "Shipped", "T2 is on its way");
		LiziApplication.getInstance().setMessageCount(1);
		// the orders area's counts, as user/home answers them
		server.store.profile.add((user, json) -> json.put("tradeCountMap", Json.obj("0", 2)));
		MainActivity main = meTab();
		// The balance label is the last thing to arrive, so waiting for it means the profile
		// answer has been applied.
		await(() -> "12.50".equals(text(main, R.id.user_money_tv)));
		assertEquals("amy", text(main, R.id.login_username_tv));
		assertEquals("2", text(main, R.id.my_order_daifu_bv));
		assertEquals(View.GONE, main.findViewById(R.id.my_order_daifa_bv).getVisibility());
		GridView grid = (GridView) main.findViewById(R.id.gv_mylizi);
		// Grid item 3 is the messages entry. Its badge shows the count set on the application (1),
		// not the two messages on the server.
		assertEquals(1, ((MenuAdapter) grid.getAdapter()).getItem(3).getBadgeCount());

		// A null view is enough for the grid's click listener; the click opens the messages
		// screen.
		grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
		assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.setting_imageView);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutMeTabAsksForLogin() throws Exception {
		// Built without logIn, so the tab shows the prompt to log in.
		MainActivity main = meTab();
		assertEquals(main.getString(R.string.click_to_login), text(main, R.id.login_username_tv));
		GridView grid = (GridView) main.findViewById(R.id.gv_mylizi);
		// Grid item 1 needs a login. Tapping it opens the login screen and asks it for a result.
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("is_need_result", false));
	}

	/** dr_lin signs in on the login screen that main just opened; main is covered meanwhile and then back in front. */
	private static void signInAsDrLin(ActivityController<MainActivity> controller) throws Exception {
		// started builds the activity that main started last, here the login screen, while main is
		// paused and stopped as it would be when covered.
		Activity login = started(controller.get());
		controller.pause().stop();
		type(login, R.id.zhanghao_edittext, "dr_lin");
		type(login, R.id.password_edittext, "secret1");
		click(login, R.id.login_button);
		// The login request runs over the network; the login screen finishes when it succeeds.
		await(login::isFinishing);
		// Restarting, starting and resuming main brings it back in front, the way Android does
		// when the covering screen finishes. The callers then check what main shows after that
		// return.
		controller.restart().start().resume();
	}

	/** dr_lin signs in from the community tab; the me tab's first visit shows the expert label. */
	@Test
	public void anExpertsMeTabShowsTheExpertLabelThatOpensTheirPage() throws Exception {
		// Adds the account that signInAsDrLin types in; the expert page below is expected to be
		// opened with this user name as userId.
		server.store.addUser("dr_lin", "secret1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.main_tab_community);
		// The community tab fills in asynchronously, so the favourite icon is only tapped once it
		// exists and is shown.
		await(() -> main.findViewById(R.id.icon_favorite) != null && main.findViewById(R.id.icon_favorite).isShown());
		// A favourite needs a login, so this tap opens the login screen that signInAsDrLin fills
		// in.
		click(main, R.id.icon_favorite);
		signInAsDrLin(controller);
		click(main, R.id.main_tab_me);
		// The me tab is visited for the first time after the login; the expert label must appear
		// on that first visit.
		await(() -> main.findViewById(R.id.user_dr_tv).getVisibility() == View.VISIBLE);
		click(main, R.id.user_dr_tv);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(DrDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("dr_lin", page.getStringExtra("userId"));
	}

	/** Signing in from the me tab itself: the tab shows the expert label when it is back in front. */
	@Test
	public void signingInFromTheMeTabShowsTheExpertLabelOnReturn() throws Exception {
		server.store.addUser("dr_lin", "secret1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.main_tab_me);
		// Tapping the avatar while logged out opens the login screen, so this test signs in from
		// the me tab itself.
		click(main, R.id.user_login_iv);
		signInAsDrLin(controller);
		await(() -> main.findViewById(R.id.user_dr_tv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void editProfileSavesNicknameAndSkin() throws Exception {
		Store.User amy = logIn("amy");
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		// Waits for the profile to load before editing, so the edits are not overwritten by the
		// loaded values.
		await(() -> "amy".equals(text(edit, R.id.nickname_tv)));
		click(edit, R.id.username_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_nickname)).setText("Amy_Lee");
		// Confirming the dialog updates the label at once; the server only gets the nickname when
		// the screen is closed below.
		dialog.findViewById(R.id.btn_confrim).performClick();
		assertEquals("Amy_Lee", text(edit, R.id.nickname_tv));

		click(edit, R.id.skin_layout);
		// peek keeps the picker intent for receiveResult, while started consumes it and builds the
		// picker.
		Intent pickIntent = shadowOf(edit).peekNextStartedActivityForResult().intent;
		Activity pick = started(edit);
		((ListView) pick.findViewById(R.id.array_pick_list)).performItemClick(null, 3, 3);
		assertTrue(pick.isFinishing());
		shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, null);
		assertEquals("油性肌肤", text(edit, R.id.skin_tv));

		// The menu icon saves and finishes. The server user's nickname shows the save. A fresh
		// editor shows the skin type, so it was stored on the server too.
		click(edit, R.id.icon_menu);
		await(edit::isFinishing);
		assertEquals("Amy_Lee", amy.nickname);
		Activity again = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		await(() -> "油性肌肤".equals(text(again, R.id.skin_tv)));
	}

	@Test
	public void cancellingTheBirthdayPickerKeepsTheStoredBirthday() throws Exception {
		logIn("amy");
		MainActivity main = meTab();
		click(main, R.id.user_login_iv);
		Activity edit = started(main);
		await(() -> "amy".equals(text(edit, R.id.nickname_tv)));
		click(edit, R.id.layout_age);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets a date and confirms it; the label shows it in the localized year-month-day form.
		picker.updateDate(1990, Calendar.MAY, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "1990年5月3日".equals(text(edit, R.id.tv_userage)));
		click(edit, R.id.icon_menu);
		await(edit::isFinishing);

		click(main, R.id.user_login_iv);
		Activity again = started(main);
		await(() -> "1990年5月3日".equals(text(again, R.id.tv_userage)));
		click(again, R.id.layout_age);
		// Cancelling the picker and then saving must keep the birthday already stored, which the
		// third opening checks.
		ShadowDialog.getLatestDialog().cancel();
		click(again, R.id.icon_menu);
		await(again::isFinishing);

		click(main, R.id.user_login_iv);
		Activity third = started(main);
		await(() -> "1990年5月3日".equals(text(third, R.id.tv_userage)));
	}

	@Test
	public void avatarFromTheAlbumIsUploaded() throws Exception {
		Store.User amy = logIn("amy");
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		click(edit, R.id.layout_userimg);
		// The album entry of the photo-source dialog starts an ACTION_PICK for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.local_photo_album).performClick();
		Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album answers with a content URI in the media store's images; the editor goes on by
		// starting the crop action.
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		await(() -> edit.getString(R.string.upload_photo_success).equals(ShadowToast.getTextOfLatestToast()));
		// On the server, the head picture path ends with the file name the editor uploads under.
		assertTrue(String.valueOf(amy.toJson().get("headPic")).endsWith("/lizi_face_photo.jpg"));
	}

	@Test
	public void photosPickedFromThePhoneAreUploaded() throws Exception {
		logIn("amy");
		// Inserts an image row into the media store and then writes a small real JPEG at the path
		// the store gives in its DATA column. The picker then finds both the row and the file.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "p1.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		String path;
		try (Cursor cursor = resolver.query(photo, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToNext();
			path = cursor.getString(0);
		}
		// The folders on the path from the store may not exist yet, so they are created before
		// writing.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// size is the most photos that can be picked; it appears as the 3 in the send button's
		// counter.
		Activity pick = Robolectric.buildActivity(PhotoPickActivity.class, new Intent().putExtra("size", 3)).setup().get();
		GridView grid = (GridView) pick.findViewById(R.id.my_photo_gv);
		await(() -> grid.getAdapter() != null);
		// Selecting the first photo moves the counter from 0 to 1 of 3.
		grid.performItemClick(null, 0, 0);
		assertEquals("发送(1/3)", text(pick, R.id.my_photo_send_bt));
		click(pick, R.id.my_photo_send_bt);
		await(pick::isFinishing);
		// The picker finishes with result code 100 and the names of the uploaded files. The first
		// name ends with the local file's name.
		assertEquals(100, shadowOf(pick).getResultCode());
		String uploaded = shadowOf(pick).getResultIntent().getStringArrayListExtra("fileNameArray").get(0);
		assertTrue(uploaded, uploaded.endsWith(new File(path).getName()));
	}

	@Test
	public void settingsSwitchPushClearCacheAndOpenAbout() throws Exception {
		// Push starts switched on. Tapping the row unchecks the box and stores false under
		// receive_push_message.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox push = (CheckBox) settings.findViewById(R.id.accept_push_cb);
		assertTrue(push.isChecked());
		click(settings, R.id.setting_accept_push_layout);
		assertFalse(push.isChecked());
		assertFalse(SharedPrefs.getBoolean("receive_push_message", true));

		// The same directory that CacheClearTask deletes: the parent of the image loader's
		// individual cache directory.
		File cache = com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(settings).getParentFile();
		// The picture folder goes inside that directory. The clearing runs as a task that resets
		// isClearing when done, so the tap is repeated inside await until the folder is gone.
		for (int i = 0; i < 2; i++) { // a second clear deletes what came after the first
			File picture = new File(cache, "picture" + i);
			picture.mkdirs();
			await(() -> {
				click(settings, R.id.setting_clear_cache_layout);
				return !picture.exists();
			});
		}
		// After clearing, the success toast shows and the cache size label is hidden.
		assertEquals(settings.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, settings.findViewById(R.id.cache_size_tv).getVisibility());

		click(settings, R.id.setting_about_layout);
		// About opens a page on the backend's base URL, with a sign parameter in the query.
		assertTrue(shadowOf(settings).getNextStartedActivity().getStringExtra("url")
				.startsWith(server.baseUrl() + "aboutLizi/index?sign="));
	}

	@Test
	public void newVersionIsDownloadedFromTheReleaseUrl() throws Exception {
		// These bytes are served as the package by a local HTTP server. Each request to its path
		// adds one to downloads.
		byte[] apk = "the new version's package".getBytes();
		AtomicInteger downloads = new AtomicInteger();
		// Port 0 makes the system pick a free loopback port, which is read back with getAddress to
		// build the URLs.
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/lizi-2.0.apk", exchange -> {
			downloads.incrementAndGet();
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		files.start();
		String address = "http://127.0.0.1:" + files.getAddress().getPort();
		try {
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			// The version check needs a session key. With no release published, the tap only
			// toasts that the current version is the latest.
			await(() -> LiziApplication.getInstance().getSessionKey() != null);
			click(settings, R.id.setting_new_version_layout);
			assertEquals(settings.getString(R.string.cur_version_is_latest), ShadowToast.getTextOfLatestToast());

			// Publishes release 2.0 at the local server's URL. A fresh settings screen checks
			// again and sets hasNewVersion.
			MeApi.of(server).release("2.0", address + "/lizi-2.0.apk");
			settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			await(() -> LiziApplication.getInstance().hasNewVersion);
			click(settings, R.id.setting_new_version_layout);
			// Confirming the dialog starts UpdateService; its intent is captured to run the
			// service by hand.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
			Intent download = shadowOf(settings).getNextStartedService();
			// a second tap while the download runs starts no second download
			Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).startCommand(0, 2);
			// When the download ends, the installer activity is started from the application
			// context. Its data points at the downloaded file, whose bytes must equal the served
			// ones.
			await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			assertEquals(1, downloads.get());

			// a failed download ends the service
			UpdateService failed = Robolectric.buildService(UpdateService.class, new Intent().putExtra("down_url", address + "/gone.apk"))
					.create().startCommand(0, 1).get();
			// No context serves /gone.apk, so the server answers 404 and the service must stop
			// itself.
			await(() -> shadowOf(failed).isStoppedBySelf());

			// a download stopped from the progress dialog offers nothing for installing
			CountDownLatch halfSent = new CountDownLatch(1);
			// Announces 2048 bytes, sends and flushes the first half, signals, and waits 500 ms
			// before the rest, so the download is still running when the service is destroyed.
			files.createContext("/slow.apk", exchange -> {
				exchange.sendResponseHeaders(200, 2048);
				exchange.getResponseBody().write(new byte[1024]);
				exchange.getResponseBody().flush();
				halfSent.countDown();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				exchange.getResponseBody().write(new byte[1024]);
				exchange.close();
			});
			ServiceController<UpdateService> slow = Robolectric.buildService(UpdateService.class, new Intent()
					.putExtra("down_url", address + "/slow.apk")).create().startCommand(0, 1);
			// Waits for the first half plus 200 ms, so the service is in the middle of the body
			// when it is destroyed.
			halfSent.await();
			Thread.sleep(200);
			// Destroying the service mid-download must end it without starting the installer.
			slow.destroy();
			await(() -> shadowOf(slow.get()).isStoppedBySelf());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		} finally {
			// Stops the file server with no delay, even when an assertion above has failed.
			files.stop(0);
		}
	}

	@Test
	public void feedbackConversationShowsTheStaffReply() throws Exception {
		logIn("amy");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Sending an empty message only shows a toast; the conversation gets nothing.
		click(feedback, R.id.umeng_fb_send);
		assertEquals(feedback.getString(R.string.me_feedback_empty), ShadowToast.getTextOfLatestToast());
		// the rows use the reply box's id too, so it is found beside the send button
		((EditText) ((View) feedback.findViewById(R.id.umeng_fb_send).getParent()).findViewById(R.id.umeng_fb_reply_content))
				.setText("The mask came late");
		click(feedback, R.id.umeng_fb_send);
		ListView replies = (ListView) feedback.findViewById(R.id.umeng_fb_reply_list);
		// After one send the list has two rows. The staff reply added below makes three on a fresh
		// screen, at index 2.
		assertEquals(2, replies.getAdapter().getCount());

		// Puts the staff reply straight into the library's default conversation. A new screen
		// reads the stored conversation and lists it.
		new FeedbackAgent(feedback).getDefaultConversation().addDevReply("Sorry, we are on it");
		FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.umeng_fb_reply_list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Sorry, we are on it", ((TextView) row.findViewById(R.id.umeng_fb_reply_content)).getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void messagesNeedLoginThenAreListed() throws Exception {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Without a login, the messages screen shows the backend's error text; tapping that text
		// retries the load.
		await(() -> messages.findViewById(R.id.error_textView).getVisibility() == View.VISIBLE);
		assertEquals("please log in", text(messages, R.id.error_textView));

		Store.User amy = logIn("amy");
		MeApi.of(server).send(amy, "Shipped", "T1 is on its way");
		click(messages, R.id.error_textView);
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		await(() -> list.getAdapter() != null);
		assertEquals(View.GONE, messages.findViewById(R.id.error_textView).getVisibility());
		// Each row's item is a map, and its content key holds the message body.
		assertEquals("T1 is on its way", ((Map<String, String>) list.getAdapter().getItem(0)).get("content"));
	}
}
