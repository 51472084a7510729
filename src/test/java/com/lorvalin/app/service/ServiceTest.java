/*
 * Drives the help-center screens under Robolectric against the server that BackendTest supplies.
 * Each question list is read only after awaitTicking sees four rows. A tapped row's started intent
 * must name WebViewActivity and carry a detail url whose id is the row position plus one. The
 * customer-service screen is checked for its dial intent and for its copy-to-clipboard dialog. A
 * shop chat is started from the application context after a login, and its window must show the
 * name that was passed in.
 */
package com.lorvalin.app.service;

import static com.lorvalin.app.Looping.awaitTicking;
import static com.lorvalin.app.community.CommunityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.KeFuActivity;
import com.lorvalin.app.activity.LiziShoppingQuestionActivity;
import com.lorvalin.app.activity.ShoppingQuestionActivity;
import com.lorvalin.app.activity.WebViewActivity;
import com.lorvalin.app.activity.XiaonengChatActivity;
import com.lorvalin.app.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends BackendTest {

	@Test
	public void shoppingQuestionsListAndOpenTheirAnswers() throws Exception {
		Activity questions = Robolectric.buildActivity(ShoppingQuestionActivity.class).setup().get();
		ListView list = (ListView) questions.findViewById(R.id.shoppingquestionlist);
		// Right after setup the adapter can still be null, so both the null check and the count of
		// 4 must pass before any row is read.
		awaitTicking(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		TextView first = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("How long does delivery take?", first.getText().toString());
		// The click only records the started intent on the shadow, so the answer screen is built
		// by hand from that same intent.
		list.performItemClick(first, 0, 0);
		Intent answer = shadowOf(questions).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), answer.getComponent().getClassName());
		// Position 0 maps to id=1 here and position 3 maps to id=4 below, so ids are one-based
		// while list positions are zero-based.
		assertEquals(server.baseUrl() + "shoppingProblem/detail?id=1", answer.getStringExtra("url"));
		Activity shown = Robolectric.buildActivity(WebViewActivity.class, answer).setup().get();
		assertTrue(page((WebView) shown.findViewById(R.id.webview_content)).contains(
				"<h3>How long does delivery take?</h3><p>Most orders arrive in 3 to 5 days.</p>"));

		// A second question screen, with its own list view id, must give the same four rows and
		// the same url scheme.
		Activity other = Robolectric.buildActivity(LiziShoppingQuestionActivity.class).setup().get();
		ListView otherList = (ListView) other.findViewById(R.id.shopping_question_list_view);
		awaitTicking(() -> otherList.getAdapter() != null && otherList.getAdapter().getCount() == 4);
		otherList.performItemClick(otherList.getAdapter().getView(3, null, otherList), 3, 3);
		assertEquals(server.baseUrl() + "shoppingProblem/detail?id=4", shadowOf(other).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void customerServiceCallsAndCopiesTheWeixinAccount() throws Exception {
		KeFuActivity kefu = Robolectric.buildActivity(KeFuActivity.class).setup().get();
		kefu.findViewById(R.id.kf_phone_layout).performClick();
		Intent dial = shadowOf(kefu).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-00000000", dial.getDataString());

		kefu.findViewById(R.id.kf_wx_layout).performClick();
		// The wx row does not copy straight away; it opens a dialog, and only its left button
		// copies the account and shows the toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) kefu.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(kefu.getString(R.string.kefu_weixin_account), clipboard.getPrimaryClip().getItemAt(0).getText());
		assertEquals(kefu.getString(R.string.kefu_weixin_copied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatWithAShopsServiceOpensWithItsGroup() throws Exception {
		login(server, "reader9");
		NetworkUtils.openCustomerService("kf_shop1", "Aurel service", "1");
		// openCustomerService is a static call that starts the chat through the application
		// context, so the intent is taken from the application's shadow rather than an activity's.
		Intent chat = shadowOf(LiziApplication.getInstance()).getNextStartedActivity();
		Activity window = Robolectric.buildActivity(XiaonengChatActivity.class, chat).setup().get();
		// The chat title shows the display name passed as the second argument, not the service id
		// in the first.
		assertEquals("Aurel service", ((TextView) window.findViewById(R.id.tv_chat_username)).getText().toString());
	}
}
