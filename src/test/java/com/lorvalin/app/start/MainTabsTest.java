/*
 * Drives MainActivity's bottom tabs and checks which fragment sits in the main content container
 * after each click. It also checks the flags the activity keeps for refreshing the cart and for
 * the me tab. Another test waits for the home page's loading footer to lay out, then checks that
 * the scroll view is bounded exactly by the search bar above and the footer below. A third test
 * starts with the isToShopCart extra and expects the cart tab first.
 */
package com.lorvalin.app.start;

import static com.lorvalin.app.Looping.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorvalin.app.BackendTest;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.fragment.CartFragment;
import com.lorvalin.app.fragment.CategoryFragment;
import com.lorvalin.app.fragment.MeFragment;
import com.lorvalin.app.fragment.SixtySecondFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends BackendTest {

	/**
	 * A tab click queues its fragment transaction on the main looper, so the looper is idled
	 * before R.id.main_content is read; without this the previous tab's fragment would still be
	 * found.
	 */
	private static Class<?> shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass();
	}

	@Test
	public void eachTabShowsItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 0 is the default and shows SixtySecondFragment.
		assertEquals(0, main.getCurrentTab());
		assertEquals(SixtySecondFragment.class, shown(main));

		main.findViewById(R.id.main_tab_cart).performClick();
		assertEquals(CartFragment.class, shown(main));
		// needRefreshCart is true right after the cart tab is chosen and false again once the me
		// tab is chosen, as the next block asserts.
		assertTrue(main.needRefreshCart());
		assertTrue(main.findViewById(R.id.main_tab_cart).isSelected());

		main.findViewById(R.id.main_tab_me).performClick();
		assertEquals(MeFragment.class, shown(main));
		assertTrue(main.isMeTabShowing());
		assertFalse(main.needRefreshCart());

		main.findViewById(R.id.main_tab_category).performClick();
		assertEquals(CategoryFragment.class, shown(main));
		assertFalse(main.isMeTabShowing());
	}

	@Test
	public void theHomeScrollFillsTheSpaceBetweenTheSearchBarAndTheFooter() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View scroll = main.findViewById(R.id.scrollview);
		View footer = main.findViewById(R.id.loading_view);
		// awaitTicking keeps time moving until the footer is both shown and laid out; before that,
		// the positions compared below could still be stale.
		awaitTicking(() -> footer.isShown() && !footer.isLayoutRequested());
		assertEquals(main.findViewById(R.id.sixty_search_bar).getBottom(), scroll.getTop());
		assertEquals(footer.getTop(), scroll.getBottom());
		// The footer's bottom equals its parent's height, so the footer sits at the very bottom of
		// its parent.
		assertEquals(((View) footer.getParent()).getHeight(), footer.getBottom());
	}

	@Test
	public void toShopCartOpensTheCartTab() {
		Intent intent = new Intent().putExtra("isToShopCart", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(CartFragment.class, shown(main));
	}
}
