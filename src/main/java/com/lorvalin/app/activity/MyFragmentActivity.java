/*
 * Hosts a single fragment picked by the "fragment_type" extra: the cart, brand filter, category
 * filter or one of two item-filter modes. Each factory puts the fragment's arguments in a Bundle
 * before showFragment swaps it into the content frame.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.BaseFragment;
import com.lorvalin.app.fragment.CartFragment;
import com.lorvalin.app.fragment.FilterBrandFragment;
import com.lorvalin.app.fragment.FilterCateFragment;
import com.lorvalin.app.fragment.FilterItemFragment;

/**
 * 空的activity，根据fragment_type显示对应的fragment
 * 
 */
public class MyFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fragment_activity);
		// A missing extra gives -1, which falls to the default branch and closes the activity.
		int type = getIntent().getIntExtra("fragment_type", -1);
		int defIndex = getIntent().getIntExtra("defIndex", 0);
		switch (type) {
		case 0:
			BaseFragment f0 = createCartFragment();
			showFragment(f0);
			break;
		case 1:
			// createBrandFragment receives defIndex but gives the fragment no arguments.
			BaseFragment f1 = createBrandFragment(defIndex);
			showFragment(f1);
			break;
		case 2:
			BaseFragment f2 = createCateFragment(defIndex);
			showFragment(f2);
			break;
		case 3:
			// Types 3 and 4 share FilterItemFragment and differ only in "load_type", 0 or 1.
			BaseFragment f3 = createItemFragment(0, defIndex);
			showFragment(f3);
			break;
		case 4:
			BaseFragment f4 = createItemFragment(1, defIndex);
			showFragment(f4);
			break;
		default:
			finish();
			break;
		}
	}
	
	private void showFragment(BaseFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace keeps at most one fragment in content_frame.
		ft.replace(R.id.content_frame, fragment);
		ft.commit();
	}
	
	private CartFragment createCartFragment() {
		CartFragment fragment = new CartFragment();
		Bundle bundle = new Bundle();
		// Passes "isFromMain" as false to the cart fragment.
		bundle.putBoolean("isFromMain", false);
		fragment.setArguments(bundle);
		return fragment;
	}
	private FilterBrandFragment createBrandFragment(int defIndex) {
		FilterBrandFragment fragment = new FilterBrandFragment();
		return fragment;
	}
	private FilterCateFragment createCateFragment(int defIndex) {
		FilterCateFragment fragment = new FilterCateFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("defIndex", defIndex);
		fragment.setArguments(bundle);
		return fragment;
	}
	private FilterItemFragment createItemFragment(int type, int defIndex) {
		FilterItemFragment fragment = new FilterItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("load_type", type);
		bundle.putInt("defIndex", defIndex);
		fragment.setArguments(bundle);
		return fragment;
	}
	
}
