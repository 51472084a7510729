/*
 * Tests the community screens against the stub server. login and post let a test create accounts,
 * act as another device and read server state without the app. started builds whichever activity a
 * screen launched, and ownArticle signs in through the real login screen and opens that user's own
 * article. The tests cover the square tab's paging, refresh and article opening; likes, favourites
 * and comments on an article; writing an article with a cover through preview to publication;
 * adding a video found while browsing; editing an article while keeping its tags; the back key's
 * confirmation; the expert menu's favourites and messages; and the followed tab for a guest.
 */
package com.lorvalin.app.community;

import static com.lorvalin.app.Looping.awaitTicking;
import static com.lorvalin.app.Looping.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziArticleDetailActivity;
import com.lorvalin.app.activity.LiziArticleEditActivity;
import com.lorvalin.app.activity.LiziVideoPickActivity;
import com.lorvalin.app.activity.LiziArticlePreViewActivity;
import com.lorvalin.app.activity.LiziCommunityMessageListActivity;
import com.lorvalin.app.activity.LiziFavoriteArticleListActivity;
import com.lorvalin.app.activity.LiziSuperManPageActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.fragment.CommunitySquareFragment;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.viewpager.sticky.StickHeaderViewPager;
import com.lorvalin.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends BackendTest {

	/** Signs name in (making the account) as the login screen would leave it, and gives the token. */
	public static String login(StubServer server, String name) {
		// Every account made here has the password secret1. Saving the issued token makes the
		// app's requests run as that user, and returning it lets post act for them.
		server.store.addUser(name, "secret1");
		String token = server.store.login(name, "secret1");
		LiziApplication.getInstance().saveLogin(name, token, false);
		return token;
	}

	/** A request to the backend replacement as another device would send it; the answer's JSON. */
	public static JSONObject post(StubServer server, String path, String... params) throws Exception {
		// params alternate name and value. The loop needs i + 1 < length, so an unpaired trailing
		// name is dropped; only values are URL-encoded, as UTF-8.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		// Setting doOutput makes the connection send the body as a POST. Reading the input stream
		// throws if the server answers with an error status.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static String toast() {
		// String.valueOf turns a missing toast into "null", so the equals comparisons in waits
		// never call a method on null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The outside services' URL is set beside the base URL, as the README's start sets it. */
	@Before
	public void setOutsideUrl() {
		// Runs before each test, so outside-service requests also go to the stub server.
		SharedPrefs.putString(ApiClient.KEY_OUTSIDE_URL, server.baseUrl());
	}

	/** The activity the caller started, as the system would run it, with its controller. */
	private static ActivityController<? extends Activity> started(Activity caller) throws Exception {
		Intent next = shadowOf(caller).getNextStartedActivity();
		// The class is resolved from the intent's component name and built with that same intent.
		// The controller is returned so a test can drive the activity's lifecycle later, as the
		// tags test does with pause and resume.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup();
	}

	/** dr_lin signs in from the community tab; their article, opened from the square, shows its edit button. */
	private ActivityController<? extends Activity> ownArticle() throws Exception {
		// The account exists but is not signed in, so the favourites icon on the community tab
		// leads to the login screen.
		server.store.addUser("dr_lin", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_community).performClick();
		awaitTicking(() -> main.findViewById(R.id.icon_favorite) != null && main.findViewById(R.id.icon_favorite).isShown());
		main.findViewById(R.id.icon_favorite).performClick();
		Activity login = started(main).get();
		((EditText) login.findViewById(R.id.zhanghao_edittext)).setText("dr_lin");
		((EditText) login.findViewById(R.id.password_edittext)).setText("secret1");
		login.findViewById(R.id.login_button).performClick();
		// Login finishes its screen on success; only then do the square's requests run as dr_lin.
		awaitTicking(login::isFinishing);
		ListView list = square(main).pullListView.getRefreshableView();
		awaitTicking(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The first square article is dr_lin's, so the edit button becomes visible on its detail
		// screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.community_item_title).performClick();
		ActivityController<? extends Activity> detail = started(main);
		awaitTicking(() -> detail.get().findViewById(R.id.topChatButton).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void communityTabPagesPostsRefreshesAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_community).performClick();
		// square returns null until the pager exists, and the fragment's list view is null until
		// its view is built.
		awaitTicking(() -> square(main) != null && square(main).listView != null);
		PullToRefreshListView pull = square(main).pullListView;
		ListView list = pull.getRefreshableView();
		awaitTicking(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		settle();

		// Selecting the last of the ten rows, letting 100 ms pass and reporting an idle scroll
		// state loads the second page, which adds two rows.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull.onScrollStateChanged(list, 0);
		awaitTicking(() -> list.getAdapter().getCount() == 12);
		// A pull refresh reloads only the first page, so the count falls back to 10.
		pull.doPullRefreshing(false, 0);
		awaitTicking(() -> list.getAdapter().getCount() == 10);
		// After settling, the count is checked again to show that no later page load added rows
		// back.
		settle();
		assertEquals(10, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Morning routine in five steps", ((TextView) row.findViewById(R.id.community_item_title)).getText());
		// Tapping the title opens article 1, whose author layout leads to the author's page with
		// dr_lin as userId.
		row.findViewById(R.id.community_item_title).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LiziArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("articleId"));
		Activity detail = Robolectric.buildActivity(LiziArticleDetailActivity.class, open).setup().get();
		awaitTicking(() -> detail.findViewById(R.id.authorLayout).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.userInfoLayout).performClick();
		Intent author = shadowOf(detail).getNextStartedActivity();
		assertEquals(LiziSuperManPageActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("dr_lin", author.getStringExtra("userId"));
	}

	@Test
	public void articleDetailLikesFavoursAndTakesComments() throws Exception {
		login(server, "reader9");
		Intent intent = new Intent(LiziApplication.getInstance(), LiziArticleDetailActivity.class).putExtra("articleId", "1");
		Activity detail = Robolectric.buildActivity(LiziArticleDetailActivity.class, intent).setup().get();
		TextView count = (TextView) detail.findViewById(R.id.commentCountText);
		// A count of (6) shows that the article's comments have loaded.
		awaitTicking(() -> "(6)".equals(count.getText().toString()));
		assertEquals("Morning routine in five steps", ((TextView) detail.findViewById(R.id.titleText)).getText());

		TextView like = (TextView) detail.findViewById(R.id.likeTextView);
		// Each tap waits for the server's answer. The second favourite tap removes the favourite,
		// so the count returns to 0.
		like.performClick();
		awaitTicking(() -> "1".equals(like.getText().toString()));
		TextView favorite = (TextView) detail.findViewById(R.id.favoriteTextView);
		favorite.performClick();
		awaitTicking(() -> "1".equals(favorite.getText().toString()));
		favorite.performClick();
		awaitTicking(() -> "0".equals(favorite.getText().toString()));

		detail.findViewById(R.id.commentButton).performClick();
		PopupWindow popup = shadowOf(LiziApplication.getInstance()).getLatestPopupWindow();
		// An empty comment is refused with a toast right away, since the assertion does not wait.
		popup.getContentView().findViewById(R.id.sendButton).performClick();
		assertEquals(detail.getString(R.string.comment_empty), toast());
		((EditText) popup.getContentView().findViewById(R.id.reportEditText)).setText("Lovely, thanks");
		popup.getContentView().findViewById(R.id.sendButton).performClick();
		awaitTicking(() -> detail.getString(R.string.success_user_comment_posted).equals(toast()));
		// The new comment is read back from the server with a direct request: the total rises from
		// 6 to 7, and the comment sits at index 1 of the page fetched with offset 5.
		JSONObject comments = post(server, "community/commentList", "articleId", "1", "offset", "5");
		assertEquals(7, comments.getInt("totalRecord"));
		assertEquals("Lovely, thanks", comments.getJSONArray("model").getJSONObject(1).getJSONObject("main").getString("comment"));
	}

	@Test
	public void writingAnArticleWithACoverPreviewsAndPublishesIt() throws Exception {
		login(server, "dr_lin");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LiziArticleEditActivity edit = Robolectric.buildActivity(LiziArticleEditActivity.class).setup().get();
		// Publishing without a cover image is refused with a hint.
		edit.findViewById(R.id.btnRight).performClick();
		assertEquals(edit.getString(R.string.hint_no_front_image), toast());

		edit.findViewById(R.id.imageOpButton).performClick();
		// Item 0 of the image dialog starts a picker for a result. Answering it with a content URI
		// makes the screen start a crop for a result.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the crop app's part by writing a 115 x 64 PNG to the file the crop intent
		// names as its output.
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(115, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		// The cover's progress view disappears once the upload has finished; the published
		// article's image URL later shows the upload.
		awaitTicking(() -> edit.findViewById(R.id.frontImage).findViewById(R.id.progress).getVisibility() == View.GONE);

		((EditText) edit.findViewById(R.id.titleEdit)).setText("My evening routine");
		((EditText) edit.findViewById(R.id.contentEdit)).setText("Cleanse, tone, sleep.");
		// With a cover, a title and content, the right button starts the preview for a result
		// instead of refusing.
		edit.findViewById(R.id.btnRight).performClick();
		Intent preview = shadowOf(edit).getNextStartedActivityForResult().intent;
		LiziArticlePreViewActivity shown = Robolectric.buildActivity(LiziArticlePreViewActivity.class, preview).setup().get();
		assertEquals("Cleanse, tone, sleep.", ((TextView) shown.findViewById(R.id.text_article_content)).getText());
		// The preview's right button confirms and sets RESULT_OK.
		shown.findViewById(R.id.btn_head_right_text).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());

		// Passing the confirmation back to the editor publishes the article. The editor then
		// finishes with a toast, and the server lists the new article first in the square.
		shadowOf(edit).receiveResult(preview, Activity.RESULT_OK, null);
		awaitTicking(edit::isFinishing);
		assertEquals(edit.getString(R.string.tips_save_succeeded), toast());
		JSONObject first = post(server, "community/squareArticleList").getJSONArray("model").getJSONObject(0);
		assertEquals("My evening routine", first.getJSONObject("article").getString("title"));
		assertTrue(first.getJSONObject("article").getString("imgUrl").contains("/images/article/upload-"));
	}

	@Test
	public void aVideoFoundWhileBrowsingIsAddedToTheArticle() throws Exception {
		Activity detail = ownArticle().get();
		detail.findViewById(R.id.topChatButton).performClick();
		Activity edit = started(detail).get();
		edit.findViewById(R.id.videoOpButton).performClick();
		// The video button starts a browser screen for a result.
		Intent browse = shadowOf(edit).getNextStartedActivityForResult().intent;
		LiziVideoPickActivity pick = Robolectric.buildActivity(LiziVideoPickActivity.class, browse).setup().get();
		WebView page = (WebView) pick.findViewById(R.id.brower);
		TextView action = (TextView) pick.findViewById(R.id.tv_action);
		// onPageFinished is called directly, as the WebView would call it. The stub's answers for
		// the two pages differ: the first shows the error label and the second the OK label.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://v.youku.com/v_show/id_1.html");
		awaitTicking(() -> pick.getString(R.string.video_pick_error).contentEquals(action.getText()));
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://v.youku.com/v_show/id_2.html");
		awaitTicking(() -> pick.getString(R.string.video_pick_ok).contentEquals(action.getText()));

		action.performClick();
		// Tapping the OK label finishes the browser screen with its result, which the test
		// forwards to the editor; the video's title comes from the stub.
		awaitTicking(pick::isFinishing);
		shadowOf(edit).receiveResult(browse, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.videoLayout).getVisibility());
		assertEquals("Ten-minute office make-up", ((TextView) edit.findViewById(R.id.videoTitle)).getText().toString());
	}

	@Test
	public void editingOnesArticleKeepsItsTags() throws Exception {
		ActivityController<? extends Activity> detail = ownArticle();
		detail.get().findViewById(R.id.topChatButton).performClick();
		Activity edit = started(detail.get()).get();
		((EditText) edit.findViewById(R.id.titleEdit)).setText("Morning routine in six steps");
		edit.findViewById(R.id.btnRight).performClick();
		Intent preview = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity shown = Robolectric.buildActivity(LiziArticlePreViewActivity.class, preview).setup().get();
		shown.findViewById(R.id.btn_head_right_text).performClick();
		// The preview's actual result code is forwarded, not a fixed RESULT_OK.
		shadowOf(edit).receiveResult(preview, shadowOf(shown).getResultCode(), null);
		awaitTicking(edit::isFinishing);

		// Pausing and resuming the detail screen makes it load again, so it shows the new title
		// while the tags string is unchanged.
		detail.pause().resume();
		TextView title = (TextView) detail.get().findViewById(R.id.titleText);
		awaitTicking(() -> "Morning routine in six steps".contentEquals(title.getText()));
		assertEquals("\t\tskin\t\tdaily", ((TextView) detail.get().findViewById(R.id.tagsText)).getText().toString());
	}

	@Test
	public void theBackKeyWhileEditingOnesArticleAsksBeforeLeaving() throws Exception {
		ActivityController<? extends Activity> detail = ownArticle();
		detail.get().findViewById(R.id.topChatButton).performClick();
		Activity edit = started(detail.get()).get();
		EditText title = (EditText) edit.findViewById(R.id.titleEdit);
		title.setText("Morning routine in six steps");
		// Both halves of the key press are sent, and idling runs what they post, so the
		// confirmation dialog can appear.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(edit.isFinishing());

		// The dialog's left button closes it and leaves the editor open with the typed title kept.
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(edit.isFinishing());
		assertEquals("Morning routine in six steps", title.getText().toString());
	}

	@Test
	public void expertMenuOpensFavouritesAndMessages() throws Exception {
		String token = login(server, "dr_lin");
		// dr_lin favours article 4 through the server. reader9 then comments on article 1,
		// dr_lin's own article, which gives dr_lin one message.
		post(server, "community/favorite", "token", token, "articleId", "4");
		String other = server.store.login(server.store.addUser("reader9", "secret1").username, "secret1");
		post(server, "community/saveComment", "token", other, "articleId", "1", "comment", "Tried it, works");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_community).performClick();
		// The menu icon is shown only for a signed-in user, as the guest test shows; waiting for
		// it ensures the login is in effect.
		awaitTicking(() -> main.findViewById(R.id.icon_menu) != null && main.findViewById(R.id.icon_menu).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.icon_menu).performClick();
		shadowOf(LiziApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_mycollection).performClick();
		Intent favourites = shadowOf(main).getNextStartedActivity();
		assertEquals(LiziFavoriteArticleListActivity.class.getName(), favourites.getComponent().getClassName());
		Activity favouriteList = Robolectric.buildActivity(LiziFavoriteArticleListActivity.class, favourites).setup().get();
		ListView list = ((PullToRefreshListView) favouriteList.findViewById(R.id.favorite_article_list)).getRefreshableView();
		awaitTicking(() -> list.getAdapter().getCount() == 1);
		// Tapping the row's favourite icon removes the favourite. The list empties, and the server
		// reports no favourites left.
		list.getAdapter().getView(0, null, list).findViewById(R.id.community_item_favorite).performClick();
		awaitTicking(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, post(server, "community/favoriteArticleList", "token", token).getInt("totalRecord"));

		main.findViewById(R.id.icon_menu).performClick();
		shadowOf(LiziApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_mymsg).performClick();
		Intent messages = shadowOf(main).getNextStartedActivity();
		assertEquals(LiziCommunityMessageListActivity.class.getName(), messages.getComponent().getClassName());
		Activity messageList = Robolectric.buildActivity(LiziCommunityMessageListActivity.class, messages).setup().get();
		ListView rows = ((PullToRefreshListView) messageList.findViewById(R.id.community_message_list)).getRefreshableView();
		awaitTicking(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Tried it, works", ((TextView) row.findViewById(R.id.community_message_list_item_message)).getText());
		// The message row opens the article that was commented on.
		rows.performItemClick(row, 0, 0);
		assertEquals("1", shadowOf(messageList).getNextStartedActivity().getStringExtra("articleId"));
	}

	@Test
	public void followedTabAsksAGuestToLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_community).performClick();
		// A guest sees the no-data layout with a login button, and no menu icon.
		awaitTicking(() -> main.findViewById(R.id.nodata_layout) != null
				&& main.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals("去登录", ((TextView) main.findViewById(R.id.btn_godrliat)).getText().toString());
		assertFalse(main.findViewById(R.id.icon_menu).getVisibility() == View.VISIBLE);
	}

	/** The square page of the community tab's pager (its pager names its pages by position). */
	private static CommunitySquareFragment square(MainActivity main) {
		View pager = main.findViewById(R.id.sticky_header_viewpager);
		// Returns null before the pager view exists. The tag takes the form that
		// FragmentPagerAdapter gives its page fragments, with the pager's id and position 0.
		return pager == null ? null : (CommunitySquareFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + ((StickHeaderViewPager) pager).getViewPager().getId() + ":0");
	}

}
