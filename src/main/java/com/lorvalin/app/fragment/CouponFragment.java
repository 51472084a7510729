/*
 * Shows coupons in a list backed by CouponAdapter. The adapter loads once when the view is built
 * and refreshes on each resume.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.CouponAdapter;

public class CouponFragment extends BaseFragment {
	private ListView couponList;
	private CouponAdapter couponAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_coupon, null);
		initViews(v);
		return v;
	}

	public void initViews(View v) {
		couponList = (ListView) v.findViewById(R.id.coupons_listview);
		// Receives the application context, so the adapter holds no reference to the activity.
		couponAdapter = new CouponAdapter(this.context.getApplicationContext(),
				couponList);
		couponList.setAdapter(couponAdapter);
		couponAdapter.load();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so the first display runs both load and refresh.
		couponAdapter.refresh();
	}

}
