/*
 * Shows a brand list by placing a PinPaiFragment, with "isFromMarket" set to true, into the
 * layout's container.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.PinPaiFragment;

public class PinPaiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allbrand);
		initViews();
	}

	void initViews() {
		initTitleBar();
		titleTextView.setText(R.string.goods_filter_0);
		Fragment fragment = new PinPaiFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromMarket", true);
		fragment.setArguments(bundle);
		// replace removes any fragment already in the container, so only this one is shown there.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameLayout_container, fragment).commit();
	}

}
