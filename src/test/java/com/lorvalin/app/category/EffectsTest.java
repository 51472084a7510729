/*
 * Tests the effects page, page 2 of the category tab: the third effect is named 控油清洁, and tapping
 * it opens SearchListActivity with its code 3 as mfuncid_code and its name as content.
 */
package com.lorvalin.app.category;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.SearchListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest extends CategoryTestBase {

	@Test
	public void anEffectOpensItsGoods() throws Exception {
		MainActivity main = categoryPage(2);
		ListView effects = (ListView) main.findViewById(R.id.gv_effect);
		// The wait counts laid-out child views, not adapter items, because the test reads and
		// clicks the child row itself.
		awaitTicking(() -> effects.getChildCount() == 3);

		TextView third = (TextView) effects.getChildAt(2).findViewById(R.id.effect_name);
		assertEquals("控油清洁", third.getText().toString());
		effects.getChildAt(2).performClick();

		Intent goods = started(main);
		assertEquals(SearchListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("3", goods.getStringExtra("mfuncid_code"));
		assertEquals("控油清洁", goods.getStringExtra("content"));
	}
}
