/*
 * Runs the chat module end to end against a local ChatServer. setUp stores the app's token, user
 * name and display name, and points the chat's server list at that server. Each test opens the
 * chat through NetworkUtils.openCustomerService and builds the started ChatActivity; when an agent
 * is online, it waits for the keep-alive connection. Tests then send text, pictures, voice and
 * ratings and read back what the server recorded by message type. Other tests start XNSDKService
 * to receive replies, count unread ones and recover from a dropped IM connection. Much of the
 * state sits in singletons and static fields, so tearDown stops each of them and the server after
 * every test.
 */
package com.mitenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.stubserver.chat.ChatServer;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.XNMethod;
import com.mitenia.service.XNSDKService;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.UnReadMsgNotify;
import com.mitenia.utils.XNTimer;
import com.mitenia.utils.XNTimer2;
import com.mitenia.xnbase.ListAllServers;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnbase.MQTTIM;
import com.mitenia.xnlibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The chat module's jobs, from the app's customer-service entry (NetworkUtils.openCustomerService) against the chat server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * GROUP is the service group that the entry opens and that the agent is put online in; UID is
	 * the stored user name, which also ends the session key.
	 */
	static final String GROUP = "kf_1001", UID = "u42";
	ChatServer server;
	Application app;
	ActivityController<ChatActivity> chat;
	ServiceController<XNSDKService> service;

	@Before
	public void setUp() throws IOException {
		server = new ChatServer();
		app = RuntimeEnvironment.getApplication();
		// Preset to the values a signed-in app would hold, so the chat opens for user u42 with a
		// display name.
		SharedPrefs.putString("j_token", "t42");
		SharedPrefs.putString("j_username", UID);
		SharedPrefs.putString("preference_user_showname", "小明");
		// The chat's own XNSP preferences get the server list URL, so its server lookup reaches
		// the local ChatServer.
		SPHelper.getInstance(app, "XNSP").putValue("serverlist", server.serverListUrl());
	}

	@After
	public void tearDown() {
		// The timers, the IM connection and the chat session are stopped before the server, so
		// that no background task carries over into the next test through the shared singletons.
		XNTimer.getInstance().stopCometTask();
		XNTimer2.getInstance().stopIMTask();
		MQTTIM.getInstance().disconnectIM();
		LoginTChat.getInstance().closeThisSession();
		server.stop();
	}

	/** Opens the chat about goods g77 as the customer-service entries do, and waits for the session. */
	ChatActivity openChat(boolean agentOnLine) {
		if (agentOnLine) {
			// Marks agent_7 online in GROUP before the chat opens, so the session is assigned to
			// that agent, as the first test checks.
			server.agentOnline(GROUP, "agent_7");
		}
		NetworkUtils.openCustomerService(GROUP, "售前客服", "g77");
		// openCustomerService starts ChatActivity through the application, so the started intent
		// is taken from the application's shadow and replayed into a built activity.
		chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// A sticky CONNECTIVITY_ACTION broadcast reaches any connectivity receiver, including one
		// registered after it is sent.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		if (agentOnLine) {
			// connectKeepAlive turning true marks the session as connected. The offline-agent case
			// skips this wait.
			waitFor(() -> ListAllServers.getInstance().connectKeepAlive);
		}
		return chat.get();
	}

	void startService() {
		// The chat requests XNSDKService itself. The test waits for that request, then runs create
		// and startCommand with Robolectric and waits for the IM flag.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		service = Robolectric.buildService(XNSDKService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		waitFor(() -> XNSDKService.connectedIM);
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls for up to 15 seconds of wall time, idling the main looper and sleeping 50 ms
		// between checks so work on other threads can progress. Running past the deadline fails
		// the assertion.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(50_000_000);
		}
	}

	List<String> sent(String msgtype) {
		List<String> contents = new ArrayList<>();
		// The session is looked up by the current customer id. The tests read message types 1 for
		// text, 2 for pictures, 5 for ratings and 6 for voice, and take each message's content.
		ChatServer.Session s = server.session(XNMethod.runXNInfoEntity.getCustomerId());
		s.messages.stream().filter(m -> msgtype.equals(m.get("msgtype"))).forEach(m -> contents.add(m.get("content")));
		return contents;
	}

	/** The grid the input bar's pager shows (faces or the + panel). */
	static GridView shownGrid(ChatActivity activity) {
		ViewPager pager = activity.findViewById(R.id.vp_contains);
		GridView grid = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Keeps the last GridView among the pager's children, or null if there is none, since
			// the pager may also hold other views.
			grid = pager.getChildAt(i) instanceof GridView ? (GridView) pager.getChildAt(i) : grid;
		}
		return grid;
	}

	/** Taps + and the panel's item at position, and builds the screen that starts, which must be screen. */
	static <T extends Activity> T fromPanel(ChatActivity activity, int position, Class<T> screen) {
		activity.findViewById(R.id.btn_plus).performClick();
		// With a null view, panel positions 0, 1 and 2 open the gallery, camera and rating screens
		// in the tests below.
		shownGrid(activity).performItemClick(null, position, position);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The file of the first picture the visitor sent, as the chat server replacement holds it. */
	byte[] sentPicture() {
		waitFor(() -> !sent("2").isEmpty());
		String xml = sent("2").get(0);
		// Cuts the sourceurl attribute out of the message XML. The marker text sourceurl=" is 11
		// characters long, so the value runs from there to the next quote. The value's &amp; is
		// then turned back into & to look the file up on the server.
		String source = xml.substring(xml.indexOf("sourceurl=\"") + 11, xml.indexOf('"', xml.indexOf("sourceurl=\"") + 11));
		return server.file(source.replace("&amp;", "&"));
	}

	static String lastText() {
		// The newest entry in the shared message list.
		return ((ChatMsgEntity) XNMethod.mDataList.get(XNMethod.mDataList.size() - 1)).getText();
	}

	@Test
	public void opensChatWithAgentAboutTheGoods() {
		ChatActivity activity = openChat(true);
		assertEquals("售前客服", ((TextView) activity.findViewById(R.id.tv_chat_username)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.leave_sf).getVisibility());
		// itemparam must carry the goods id g77, and csid the agent that was marked online.
		ChatServer.Session session = server.session("YOUR_NTALKER_SITE_ID_ISME9754_" + UID);
		assertEquals("g77", session.itemparam);
		assertEquals("agent_7", session.csid);
	}

	@Test
	public void sendsTextWithEmoji() {
		ChatActivity activity = openChat(true);
		((EditText) activity.findViewById(R.id.et_sendmessage)).setText("你好");
		activity.findViewById(R.id.btn_face).performClick();
		// Face position 0 adds [微笑] to the typed text, giving 你好[微笑].
		shownGrid(activity).performItemClick(null, 0, 0);
		activity.findViewById(R.id.btn_send).performClick();
		waitFor(() -> !sent("1").isEmpty());
		assertEquals("你好[微笑]", sent("1").get(0));
		// The test also waits until the first listed message has send status 1.
		waitFor(() -> "1".equals(((ChatMsgEntity) XNMethod.mDataList.get(0)).getSendstatus()));
	}

	@Test
	public void sendsPictureFromGallery() throws IOException {
		ChatActivity activity = openChat(true);
		File picture = new File(app.getFilesDir(), "shoe.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Four bytes are enough, because the check is only that the server holds a file of the
			// same length.
			out.write(new byte[] { 1, 2, 3, 4 });
		}
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Gallery.path = picture.getAbsolutePath();
		ShowPhotoActivity photo = fromPanel(activity, 0, ShowPhotoActivity.class);
		// The gallery pick is handed back to ShowPhotoActivity as RESULT_OK with the content URI.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/1")));
		assertEquals(4, sentPicture().length);
		assertTrue(photo.isFinishing());
	}

	@Test
	public void sendsPhotoFromCamera() throws IOException {
		ChatActivity activity = openChat(true);
		// Mounted external storage and a handler registered for ACTION_IMAGE_CAPTURE let the
		// camera screen start a capture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Shoot";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		ShowCameraActivity shoot = fromPanel(activity, 1, ShowCameraActivity.class);
		Intent capture = shadowOf(shoot).getNextStartedActivityForResult().intent;
		// The capture intent names the output file through EXTRA_OUTPUT. The test writes 200 bytes
		// there itself, then returns RESULT_OK with no data, so the sent picture must come from
		// that file.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[200]);
		}
		shadowOf(shoot).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(200, sentPicture().length);
		assertTrue(shoot.isFinishing());
	}

	@Test
	public void sendsVoiceClip() throws IOException {
		ChatActivity activity = openChat(true);
		activity.findViewById(R.id.btn_voice).performClick();
		View record = activity.findViewById(R.id.btn_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		// While the record button is held down, the test writes the clip file at voicePath itself.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		try (FileOutputStream out = new FileOutputStream(activity.voicePath)) {
			out.write(new byte[6 + 32 * 100]); // what the recorder writes: a 2 s clip
		}
		// The button is held for more than 1.3 seconds of wall time before release; the sent voice
		// message must then carry a length of 2.
		long end = System.currentTimeMillis() + 1300;
		waitFor(() -> System.currentTimeMillis() > end);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> !sent("6").isEmpty());
		assertTrue(sent("6").get(0), sent("6").get(0).contains("length=\"2\""));
	}

	@Test
	public void receivesAgentReply() {
		ChatActivity activity = openChat(true);
		startService();
		// sendAsAgent returns a boolean, and true is asserted before waiting for the reply to
		// appear in the list.
		assertTrue(server.sendAsAgent(XNMethod.runXNInfoEntity.getCustomerId(), GROUP, "您好，有什么可以帮您？"));
		waitFor(() -> !XNMethod.mDataList.isEmpty() && "您好，有什么可以帮您？".equals(lastText()));
		// The row is built through the shared adapter to check the text the list would show for
		// the reply.
		View row = XNMethod.mAdapter.getView(XNMethod.mDataList.size() - 1, null, activity.findViewById(R.id.chatListView));
		assertEquals("您好，有什么可以帮您？", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	@Test
	public void countsUnreadRepliesWhileChatIsClosed() {
		openChat(true);
		startService();
		// With the activity paused and stopped, the replies count as unread, and the listener
		// receives the running count: 1, then 2.
		chat.pause().stop();
		List<Integer> counts = new ArrayList<>();
		UnReadMsgNotify.getInstance().setUnReadMsgListener((msg, count) -> counts.add(count));
		server.sendAsAgent(XNMethod.runXNInfoEntity.getCustomerId(), GROUP, "在吗");
		waitFor(() -> counts.size() == 1);
		server.sendAsAgent(XNMethod.runXNInfoEntity.getCustomerId(), GROUP, "订单已发货");
		waitFor(() -> counts.size() == 2);
		assertEquals(List.of(1, 2), counts);
		// The listener lives on a singleton, so it is removed to keep it away from later tests.
		UnReadMsgNotify.getInstance().setUnReadMsgListener(null);
	}

	@Test
	public void serviceReconnectsDroppedIMConnection() {
		openChat(true);
		startService();
		// Waiting for the flag to turn false and then true again shows the service noticed the
		// drop and reconnected; the reply after that shows messages arrive over the new
		// connection.
		server.dropIMClients();
		waitFor(() -> !XNSDKService.connectedIM);
		waitFor(() -> XNSDKService.connectedIM);
		server.sendAsAgent(XNMethod.runXNInfoEntity.getCustomerId(), GROUP, "还在线");
		waitFor(() -> !XNMethod.mDataList.isEmpty() && "还在线".equals(lastText()));
		service.destroy();
		// Destroying the service must leave the MQTT flag false.
		assertTrue(!XNSDKService.connectedMQTT);
	}

	@Test
	public void leavesMessageWhenNoAgentIsOnLine() {
		ChatActivity activity = openChat(false);
		TextView tip = activity.findViewById(R.id.fk_s);
		// With no agent online the tip must begin with 客服均忙碌, and tapping it opens the
		// leave-message screen.
		waitFor(() -> tip.getText().toString().startsWith("客服均忙碌"));
		tip.performClick();
		LeaveMsgActivity leave = Robolectric
				.buildActivity(LeaveMsgActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		leave.tv_leavemsg.setText("请联系我");
		leave.tv_name.setText("小明");
		leave.findViewById(R.id.sdk_chat_finsh).performClick();
		// Without a phone number or email, the submit is refused with a toast. Once a phone number
		// is added, the screen finishes and the server stores the message.
		assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
		leave.tv_phone.setText("13800138000");
		leave.findViewById(R.id.sdk_chat_finsh).performClick();
		waitFor(leave::isFinishing);
		assertEquals("请联系我", server.leaveMessages.get(0).get("msg_content"));
	}

	@Test
	public void ratesTheService() {
		ValuationActivity rate = fromPanel(openChat(true), 2, ValuationActivity.class);
		rate.findViewById(R.id.re_good).performClick();
		rate.findViewById(R.id.sdk_define).performClick();
		assertTrue(rate.isFinishing());
		waitFor(() -> !sent("5").isEmpty());
		// The good rating is sent with score 4, and a confirmation line is added to the chat list.
		assertTrue(sent("5").get(0), sent("5").get(0).contains("score=\"4\""));
		assertEquals("您的评价已提交.", lastText());
	}

	@Test
	public void viewsPhotoFullScreen() throws IOException {
		File picture = new File(app.getFilesDir(), "big.jpg");
		// An empty local file is enough; its path is given to the viewer as locationurl, along
		// with a URL.
		new FileOutputStream(picture).close();
		Intent intent = new Intent(app, XNDialogImageActivity.class).putExtra("url", "http://127.0.0.1/big.jpg")
				.putExtra("extension", "jpg").putExtra("locationurl", picture.getAbsolutePath());
		XNDialogImageActivity viewer = Robolectric.buildActivity(XNDialogImageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The first tap hides the bottom bar, and the second tap closes the viewer.
		tap(viewer.iv_bigpicture);
		assertEquals(View.GONE, viewer.ll_Bottom.getVisibility());
		tap(viewer.iv_bigpicture);
		assertTrue(viewer.isFinishing());
	}

	static void tap(View view) {
		// A down and an up 50 ms apart at the same spot, followed by 400 ms of looper time so that
		// delayed tap handling runs.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The system gallery: one picture, its file path in column 1. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the pick. Every query returns this one row with id 1 and this
		 * path, whatever the URI or arguments.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			cursor.addRow(new Object[] { 1, path });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
