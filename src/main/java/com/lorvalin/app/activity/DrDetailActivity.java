/*
 * Hosts a DrDetailFragment for the user id passed as the "userId" intent extra; without that extra
 * it shows a data-error toast and closes instead.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.DrDetailFragment;
import com.lorvalin.app.util.NetworkUtils;

public class DrDetailActivity extends BaseActivity {
	String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dr_detail);

		if (getIntent().hasExtra("userId")) {
			userId = getIntent().getStringExtra("userId");

			// After recreation the fragment manager restores the earlier fragment, so adding one
			// only on a fresh start keeps a second copy out of the container.
			if (savedInstanceState == null) {
				DrDetailFragment fragment;
				fragment = new DrDetailFragment();
				Bundle args = new Bundle();
				args.putString("userId", userId);
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
			}
		} else {
			NetworkUtils.showToast(getResources().getString(R.string.lz_str_dataerror));
			finish();
		}
	}
}
