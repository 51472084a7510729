/*
 * Hosts exactly one fragment, chosen by the "fragment_type" intent extra: 0 is the cart, 1 the
 * brand filter, 2 the category filter, and 3 or 4 the item filter with load_type 0 or 1. The
 * "defIndex" extra, 0 by default, is passed to the category and item fragments as an argument. Any
 * other type finishes the activity at once. showFragment places the chosen fragment in
 * R.id.activity_content.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.BaseFragment;
import com.lorvalin.app.fragment.CartFragment;
import com.lorvalin.app.fragment.FilterBrandFragment;
import com.lorvalin.app.fragment.FilterCateFragment;
import com.lorvalin.app.fragment.FilterItemFragment;

public class LiziFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lizi_fragment);
		// A missing extra gives -1, which falls to the default case and finishes the activity.
		int fragment_type = getIntent().getIntExtra("fragment_type", -1);
		int defIndex = getIntent().getIntExtra("defIndex", 0);
		switch (fragment_type) {
		case 0:
		  showFragment(createCartFragment());
		  break;
		case 1:
			showFragment(createBrandFragment(defIndex));
			break;
		case 2:
			showFragment(createCateFragment(defIndex));
			break;
		case 3:
			showFragment(createItemFragment(0,defIndex));
			break;
		case 4:
			showFragment(createItemFragment(1,defIndex));
			break;
		default:
			finish();
			break;
		}
	}
	private void showFragment(BaseFragment fragment){
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		// replace leaves at most one fragment in the container. commit schedules the transaction
		// instead of running it immediately.
		ft.replace(R.id.activity_content, fragment);
		ft.commit();
	}
	
	private CartFragment createCartFragment(){
		CartFragment cartFragment = new CartFragment();
		Bundle createArgs = new Bundle();
		// The cart opened from here always gets isFromMain set to false.
		createArgs.putBoolean("isFromMain", false);
		cartFragment.setArguments(createArgs);
		return cartFragment;
	}
	
	private FilterBrandFragment createBrandFragment(int defIndex){
		FilterBrandFragment brandFragment = new FilterBrandFragment();
		return brandFragment;
	}
	
	private FilterCateFragment createCateFragment(int defIndex){
		FilterCateFragment cateFragment = new FilterCateFragment();
		Bundle args = new Bundle();
		args.putInt("defIndex", defIndex);
		cateFragment.setArguments(args );
		return cateFragment;
	}
	
	/**
	 * Types 3 and 4 build the same fragment and differ only in load_type: 3 passes 0 and 4 passes
	 * 1.
	 */
	private FilterItemFragment createItemFragment(int load_type,int defIndex){
		FilterItemFragment itemFragment = new FilterItemFragment();
		Bundle args = new Bundle();
		args.putInt("load_type", load_type);
		args.putInt("defIndex", defIndex);
		itemFragment.setArguments(args);
		return itemFragment;
	}
	
}
