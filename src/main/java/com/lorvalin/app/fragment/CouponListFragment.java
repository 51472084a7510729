/*
 * Shows the coupons of one kind and state, which the subclass picks through kind() and status(),
 * in a list whose adapter does the loading. Each resume reloads the adapter. A confirmed clear
 * request either reloads it again on success or shows the server's error message.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.CouponAdapter;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

/**
 * A list of the user's coupons of one kind and state (see {@link CouponAdapter}), loaded each time it
 * resumes. showFilter clears the used and expired ones of the kind, after asking.
 */
public abstract class CouponListFragment extends BaseFragment {

	protected CouponAdapter adapter;

	protected abstract String kind();

	protected abstract String status();

	/** Runs after each load; the count of coupons shown. */
	protected void onLoaded(int count) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon, null);
		ListView list = (ListView) view.findViewById(R.id.coupons_listview);
		list.setEmptyView(view.findViewById(R.id.coupons_empty));
		// kind() and status() are read only here, so they must return fixed values. The callback
		// passes the adapter's count to onLoaded after each load.
		adapter = new CouponAdapter(context, list, kind(), status(), new Runnable() {
			@Override
			public void run() {
				onLoaded(adapter.getCount());
			}
		});
		list.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is set in onCreateView, which runs before onResume, and the list reloads
		// each time the page comes back.
		adapter.refresh();
	}

	public void showFilter() {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.show();
		dialog.setMessage(getString(R.string.coupon_clear_confirm)).setCancelText(getString(R.string.cancel))
				.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).setConfirmText(getString(R.string.confirm)).setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						RequestParams params = new RequestParams();
						params.put("kind", kind());
						// This is request action 0; its answer arrives in onRequestResult, which
						// does not look at the action.
						ApiClient.request("coupon/clear", params, 0, CouponListFragment.this);
					}
				});
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		if (response.hasError()) {
			showToast(response.getErrorMessage());
		} else {
			adapter.refresh();
		}
	}
}
