/*
 * Robolectric tests drive the expert screens against the stub backend that BackendTest provides.
 * Each test logs a user in, builds an activity, and uses awaitTicking to wait until asynchronously
 * loaded content reaches the views. It then clicks and checks either the intents the screen
 * started or the server state, read back with post. The helper list unwraps the pull-to-refresh
 * lists, and expertList walks from the main screen's community tab to the apply screen.
 */
package com.lorvalin.app.experts;

import static com.lorvalin.app.Looping.awaitTicking;
import static com.lorvalin.app.community.CommunityTest.login;
import static com.lorvalin.app.community.CommunityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.DrListActivity;
import com.lorvalin.app.activity.LiziDrApplyActivity;
import com.lorvalin.app.activity.LiziDrListActivity;
import com.lorvalin.app.activity.LiziSuperManPageActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpertsTest extends BackendTest {

	/**
	 * Returns the ListView wrapped inside the PullToRefreshListView, so adapter positions also
	 * count any header rows it carries.
	 */
	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	@Test
	public void expertListFollowsAndOpensAnExpert() throws Exception {
		String token = login(server, "reader9");
		LiziDrListActivity drs = Robolectric.buildActivity(LiziDrListActivity.class).setup().get();
		ListView grid = list(drs, R.id.drList);
		// Waits until the adapter holds exactly two rows beyond its headers, so the positional
		// getView call below has data to render.
		awaitTicking(() -> grid.getAdapter() != null && grid.getCount() - grid.getHeaderViewsCount() == 2);
		// Each adapter row is a ViewGroup; child 0 is taken as one expert cell, and its name is
		// checked against the stub data.
		ViewGroup row = (ViewGroup) grid.getAdapter().getView(1, null, grid);
		View first = row.getChildAt(0);
		assertEquals("Lin the skin coach", ((TextView) first.findViewById(R.id.tvName)).getText().toString());

		first.findViewById(R.id.ivFocus).performClick();
		// The follow request completes asynchronously, so the row is rendered again on each tick
		// until its fan count starts with 1.
		awaitTicking(() -> ((TextView) ((ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(0).findViewById(R.id.tvFans))
				.getText().toString().startsWith("1"));
		// Confirms the follow reached the server: for this token, the first entry of
		// community/drList reports focus true.
		assertEquals(true, post(server, "community/drList", "token", token).getJSONArray("model").getJSONObject(0)
				.getBoolean("focus"));

		first.performClick();
		// getNextStartedActivity consumes the intent that the cell click queued on the activity's
		// shadow.
		Intent open = shadowOf(drs).getNextStartedActivity();
		assertEquals(LiziSuperManPageActivity.class.getName(), open.getComponent().getClassName());
		// The expert page needs its expert id in the "userId" extra; the next test opens the page
		// the same way.
		assertEquals("dr_lin", open.getStringExtra("userId"));
	}

	@Test
	public void expertPageShowsTheExpertAndTheirArticles() throws Exception {
		login(server, "reader9");
		Intent intent = new Intent(LiziApplication.getInstance(), LiziSuperManPageActivity.class).putExtra("userId", "dr_wu");
		Activity page = Robolectric.buildActivity(LiziSuperManPageActivity.class, intent).setup().get();
		ListView articles = list(page, R.id.list);
		// Articles and header details load separately, so the test waits for three list rows first
		// and then, on its own, for the name.
		awaitTicking(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 3);
		TextView name = (TextView) page.findViewById(R.id.dr_detail_name);
		awaitTicking(() -> "Wu herbal".equals(name.getText().toString()));
		// The count string is formatted with 3 and 0; after the follow click below, the same
		// format with 3 and 1 must appear.
		assertEquals(page.getString(R.string.dr_detail_count, 3, 0), ((TextView) page.findViewById(R.id.dr_detail_count)).getText());

		page.findViewById(R.id.dr_detail_focus).performClick();
		awaitTicking(() -> page.getString(R.string.dr_detail_count, 3, 1)
				.equals(((TextView) page.findViewById(R.id.dr_detail_count)).getText().toString()));
	}

	/** The expert list, opened from the empty followed page of the community tab, once its apply entry shows. */
	private static DrListActivity expertList(MainActivity main) throws Exception {
		// The button only counts as ready once it is shown and carries the list title, because it
		// can exist in the layout before that.
		awaitTicking(() -> main.findViewById(R.id.btn_godrliat) != null && main.findViewById(R.id.btn_godrliat).isShown()
				&& main.getString(R.string.lz_str_dr_list_title).contentEquals(((TextView) main.findViewById(R.id.btn_godrliat)).getText()));
		main.findViewById(R.id.btn_godrliat).performClick();
		// The DrListActivity is built from the intent the button click started, not created
		// directly.
		DrListActivity drs = Robolectric.buildActivity(DrListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// text_menu becomes visible asynchronously and must be waited for before the click that
		// starts the apply screen for a result.
		awaitTicking(() -> drs.findViewById(R.id.text_menu).getVisibility() == View.VISIBLE);
		drs.findViewById(R.id.text_menu).performClick();
		return drs;
	}

	@Test
	public void followedPageLeadsToTheExpertsWhereAUserApplies() throws Exception {
		String token = login(server, "reader9");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_community).performClick();
		DrListActivity drs = expertList(main);
		// The followed page of the community tab keeps showing its empty-state hint behind the
		// expert list.
		assertEquals("暂无文章\n快去关注达人吧！", ((TextView) main.findViewById(R.id.nodata_hint)).getText().toString());
		Intent intent = shadowOf(drs).getNextStartedActivityForResult().intent;
		// The default passed to getBooleanExtra is true, so this assertion fails both when the
		// extra is missing and when it is true.
		assertFalse(intent.getBooleanExtra("isNeedRequestDrStatus", true));
		LiziDrApplyActivity form = Robolectric.buildActivity(LiziDrApplyActivity.class, intent).setup().get();

		View submit = form.findViewById(R.id.title_action2_text);
		// Submitting the empty form must stop at validation and set an error on the name field.
		submit.performClick();
		assertNotNull(((EditText) form.findViewById(R.id.etNameInput)).getError());
		((EditText) form.findViewById(R.id.etNameInput)).setText("Mei Lin");
		((EditText) form.findViewById(R.id.etNickNameInput)).setText("mei");
		((EditText) form.findViewById(R.id.etIdCodeInput)).setText("110105194912310021");
		// This first ID number is refused with idcard_error1, which shows the ID is validated
		// locally before any request.
		submit.performClick();
		assertEquals(form.getString(R.string.lizi_dr_apply_idcard_error1),
				((EditText) form.findViewById(R.id.etIdCodeInput)).getError().toString());
		((EditText) form.findViewById(R.id.etIdCodeInput)).setText("11010519491231002X");
		((EditText) form.findViewById(R.id.etMobileInput)).setText("13812345678");
		// Once every field is valid, the submission finishes the form; the server must then report
		// the status "IN" through community/checkDr.
		submit.performClick();
		awaitTicking(form::isFinishing);
		assertEquals("IN", post(server, "community/checkDr", "token", token).getJSONObject("model").getString("status"));

		// A second pass through expertList opens the apply screen again, and this time it shows
		// the pending status text.
		Intent again = shadowOf(expertList(main)).getNextStartedActivityForResult().intent;
		LiziDrApplyActivity status = Robolectric.buildActivity(LiziDrApplyActivity.class, again).setup().get();
		awaitTicking(() -> status.getString(R.string.dr_status_in)
				.equals(((TextView) status.findViewById(R.id.apply_status_text)).getText().toString()));
	}
}
