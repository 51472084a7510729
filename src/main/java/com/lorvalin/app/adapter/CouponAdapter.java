/*
 * Loads the user's coupons from coupon/mine, using the adapter's kind and status, and binds each
 * RedBag as a coupon row. load (or refresh) sends the request with this adapter as the callback.
 * onRequestResult then either shows the error as a toast and stops, or builds the list, passes it
 * to setData, toggles the ListView's empty view and runs onLoaded. Each row shows the amount,
 * title, spend limit and valid dates, plus a used or expired label unless the coupon is unused.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.RedBag;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons of one kind (shop, platform, goods), either the usable ones ("unused") or the
 * used and expired ones ("invalid"), loaded into its list; the list's empty view says when there
 * are none. onLoaded (when given) runs after each load.
 */
public class CouponAdapter extends BaseListAdapter<RedBag> implements ResponseListener {

	/**
	 * Only the list's empty view is used, and it is shown after a load that returns no coupons.
	 */
	private final ListView listView;
	private final String kind;
	private final String status;
	/**
	 * May be null; it runs only after a load that succeeds.
	 */
	private final Runnable onLoaded;

	public CouponAdapter(Context context, ListView listView) {
		// Defaults to unused shop coupons with no callback.
		this(context, listView, "shop", "unused", null);
	}

	public CouponAdapter(Context context, ListView listView, String kind, String status, Runnable onLoaded) {
		super(context);
		this.listView = listView;
		this.kind = kind;
		this.status = status;
		this.onLoaded = onLoaded;
	}

	/**
	 * Nothing loads until this is called, and each call sends a new request.
	 */
	public void load() {
		RequestParams params = new RequestParams();
		params.put("kind", kind);
		params.put("status", status);
		// requestAction 0 is passed, but onRequestResult does not read it.
		ApiClient.request("coupon/mine", params, 0, this);
	}

	public void refresh() {
		load();
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// On an error the previous rows stay, the empty view is left as it is and onLoaded is
		// skipped.
		if (response.hasError()) {
			NetworkUtils.showToast(response.getErrorMessage());
			return;
		}
		SafeJsonArray result = response.getData().getSafeJSONArray("result");
		List<RedBag> coupons = new ArrayList<RedBag>();
		for (int i = 0; i < result.length(); i++) {
			// Each RedBag also gets the kind that was used for the request.
			coupons.add(new RedBag(result.getSafeJSONObject(i), kind));
		}
		setData(coupons);
		// The empty view is optional; when one is set, it is visible only when the result is
		// empty.
		if (listView.getEmptyView() != null) {
			listView.getEmptyView().setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
		}
		if (onLoaded != null) {
			onLoaded.run();
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, RedBag item, int position) {
		return inflater.inflate(R.layout.coupon_list_item, null);
	}

	@Override
	protected void bindView(View view, RedBag item, int position) {
		((TextView) view.findViewById(R.id.coupon_money)).setText("¥" + item.getMoney());
		((TextView) view.findViewById(R.id.coupon_title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.coupon_limit)).setText(item.getMinAmount() > 0
				? String.format(context.getString(R.string.coupon_limit), item.getMinAmount())
				: context.getString(R.string.coupon_no_limit));
		((TextView) view.findViewById(R.id.coupon_date)).setText(item.getBegin() + " - " + item.getEnd());
		TextView state = (TextView) view.findViewById(R.id.coupon_status);
		// A status of NOTUSED hides the label and any other status shows it. The label reads used
		// only for USED and expired for everything else, so a status such as "EXPIRED" shows as
		// expired.
		state.setVisibility("NOTUSED".equals(item.getStatus()) ? View.GONE : View.VISIBLE);
		state.setText("USED".equals(item.getStatus()) ? R.string.coupon_used : R.string.coupon_expired);
	}
}
