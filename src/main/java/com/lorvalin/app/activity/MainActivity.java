/*
 * Hosts the bottom tabs, each a fragment found by the tag main_tab_ plus its index. showTab
 * detaches the fragment on screen, then either attaches the target tab's existing fragment or adds
 * a new one, and marks only that tab's button as selected. The current index survives recreation
 * through the saved state. The me tab receives a pending sign-in change both when shown and on
 * resume, and the cart badge mirrors the application's badge count.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.fragment.BaseFragment;
import com.lorvalin.app.fragment.CartFragment;
import com.lorvalin.app.fragment.CategoryFragment;
import com.lorvalin.app.fragment.CommunityFragment;
import com.lorvalin.app.fragment.MeFragment;
import com.lorvalin.app.fragment.SixtySecondFragment;

/**
 * The tab host: home, category, community, cart and me, one fragment each. A tab's fragment is kept
 * when another tab shows, and resumes each time its tab is shown again.
 */
public class MainActivity extends BaseActivity {

	static final int TAB_HOME = 0;
	static final int TAB_CART = 3;
	static final int TAB_ME = 4;
	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_category, R.id.main_tab_community,
			R.id.main_tab_cart, R.id.main_tab_me };

	/**
	 * The value -1 means no tab is shown yet, so the first showTab call never returns early.
	 */
	private int currentTab = -1;
	private TextView cartBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		cartBadge = (TextView) findViewById(R.id.main_cart_badge);
		// A restored tab that is neither home nor the cart the intent asks for is switched away
		// from at once, because showTab below picks one of those two.
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt("currentTab", -1);
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setOnClickListener(this);
			findViewById(TAB_IDS[i]).setSelected(i == currentTab);
		}
		showTab(getIntent().getBooleanExtra("isToShopCart", false) ? TAB_CART : TAB_HOME);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentTab", currentTab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent without the extra leaves the current tab as it is.
		if (intent.getBooleanExtra("isToShopCart", false)) {
			showTab(TAB_CART);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCartBadge(LiziApplication.getInstance().getBadgeCount());
		if (isMeTabShowing()) {
			handOnLoginChange(getSupportFragmentManager().findFragmentByTag(tag(TAB_ME)));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				showTab(i);
			}
		}
	}

	final void showTab(int index) {
		// Tapping the tab already shown does nothing, so its fragment is not rebuilt.
		if (index == currentTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// While currentTab is -1 the tag main_tab_-1 matches nothing, so nothing is detached.
		Fragment shown = fm.findFragmentByTag(tag(currentTab));
		if (shown != null) {
			// A detached fragment stays in the manager. That is why a later visit finds it by tag
			// and attaches it instead of creating a new one.
			ft.detach(shown);
		}
		currentTab = index;
		Fragment next = fm.findFragmentByTag(tag(index));
		if (next == null) {
			next = createTab(index);
			ft.add(R.id.main_content, next, tag(index));
		} else {
			ft.attach(next);
		}
		ft.commit();
		// The me tab gets a pending login change as soon as it is chosen, because onResume handles
		// one only while that tab is already showing.
		if (index == TAB_ME) {
			handOnLoginChange(next);
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
	}

	/** A sign-in or sign-out (LiziApplication.userChanged) reaches the me tab when it next shows. */
	private static void handOnLoginChange(Fragment me) {
		LiziApplication app = LiziApplication.getInstance();
		if (app.userChanged) {
			// The flag is cleared before notifying, so each change is delivered once.
			app.userChanged = false;
			((BaseFragment) me).onLoginChanged();
		}
	}

	private static String tag(int index) {
		return "main_tab_" + index;
	}

	/**
	 * Indices 1 and 2 have no constants. Any index other than 0 to 3 falls through to the me
	 * fragment.
	 */
	private static Fragment createTab(int index) {
		switch (index) {
		case TAB_HOME:
			return new SixtySecondFragment();
		case 1:
			return new CategoryFragment();
		case 2:
			return new CommunityFragment();
		case TAB_CART:
			return new CartFragment();
		default:
			return new MeFragment();
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public boolean isMeTabShowing() {
		return currentTab == TAB_ME;
	}

	/** The cart tab reloads whenever it is shown. */
	public boolean needRefreshCart() {
		return currentTab == TAB_CART;
	}

	/** Where goods fly to when they are added to the cart. */
	public View getCartView() {
		return findViewById(R.id.main_tab_cart);
	}

	public void setCartBadge(int count) {
		cartBadge.setText(String.valueOf(count));
		cartBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public void setCartNum(int count) {
		// The count is stored in the application too, so onResume can restore the badge from
		// there.
		LiziApplication.getInstance().setBadgeCount(count);
		setCartBadge(count);
	}
}
