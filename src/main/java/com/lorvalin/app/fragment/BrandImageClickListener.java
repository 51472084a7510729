/*
 * Opens the brand list screen when a brand picture is tapped, splitting the view's tag into the
 * brand id and the name sent as "content".
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorvalin.app.activity.BrandListActivity;

/** A brand picture of the market page opens that brand's goods; its tag is "brandId=name". */
class BrandImageClickListener implements View.OnClickListener {

	final Fragment fragment;

	BrandImageClickListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// A view with no String tag, including a null tag, is ignored.
		if (!(view.getTag() instanceof String)) {
			return;
		}
		// The limit of 2 keeps any later "=" in the name, so "12=A=B" gives id "12" and content
		// "A=B". A tag with no "=" gives content "".
		String[] brand = ((String) view.getTag()).split("=", 2);
		Intent intent = new Intent(fragment.getActivity(), BrandListActivity.class);
		intent.putExtra("brandId", brand[0]);
		intent.putExtra("content", brand.length > 1 ? brand[1] : "");
		fragment.startActivity(intent);
	}
}
