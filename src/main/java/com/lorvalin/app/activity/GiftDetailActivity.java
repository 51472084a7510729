package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;

/** An activity's gift ("giftId") is a goods of the catalogue: its detail is that goods' detail screen. */
public class GiftDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing giftId arrives as -1 and goes on as the itemId "-1".
		startActivity(new Intent(this, GoodDetailActivity.class)
				.putExtra("itemId", String.valueOf(getIntent().getLongExtra("giftId", -1))));
		// Finishes at once, so back skips this screen.
		finish();
	}
}
