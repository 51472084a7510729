/*
 * Shows the user's refund list in a pull-to-refresh list. initView builds the list and adapter and
 * schedules a delayed reload; loadData checks the network and calls requestList, which asks
 * refund/list for 10 entries from offset. onRequestResult shows an error or passes the JSON to
 * parseRefundList, which flattens every order's rows into the adapter. The flags isFirstLoad,
 * isRefreshing and isLoadingMore are shared by these steps and cleared after each response. The
 * adapter calls back into openShop, openRefundDetail and updateRefundRows, and returning from the
 * refund detail screen can trigger a reload.
 */
package com.lorvalin.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.TuikuanDetailActivity;
import com.lorvalin.app.adapter.RefundAdapter;
import com.lorvalin.app.bean.OrderRow;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderTuiKuanFragment extends BaseFragment implements RefundAdapter.OnRefundActionListener {

	protected TextView errorTextView;

	private PullToRefreshListView refreshListView;
	protected ListView listView;

	/**
	 * Orders parsed so far; emptied on a first load or refresh and appended to otherwise, then
	 * flattened into the adapter's items.
	 */
	protected List<OrderRow> orderList = null;

	RefundAdapter adapter = null;

	/**
	 * These flags describe the request in flight; parseRefundList reads them to choose between
	 * replacing and appending, and onRequestResult clears them once a response is handled.
	 */
	boolean isFirstLoad = true;
	boolean isRefreshing = false;
	boolean isLoadingMore = false;
	/**
	 * Set by openRefundDetail so that the detail screen's result is checked for a reload in
	 * onActivityResult.
	 */
	boolean returnedFromDetail = false;

	/**
	 * Paging state: offset is sent with every request, pageIndex is compared with totalPages to
	 * decide whether scroll loading stays on, and reloadDelayed resets offset and pageIndex.
	 */
	protected int offset = 0;
	protected int pageIndex = 1;
	protected int totalPages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_list, null);
		initView(rootView);
		return rootView;
	}

	public void initView(View rootView) {
		errorTextView = (TextView) rootView.findViewById(R.id.error_textview);
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.order_base_listview);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.setLastUpdatedLabel(DateUtil.getCurrentTimeLabel());
		refreshListView.setOnRefreshListener(new OrderRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setBackgroundColor(getResources().getColor(R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(new OrderItemClickListener(this));
		orderList = new ArrayList<OrderRow>();
		adapter = new RefundAdapter(activity);
		listView.setAdapter(adapter);
		adapter.setOnRefundActionListener(this);
		// The first load is posted 200 ms later, after the list and adapter above exist.
		reloadDelayed(200);
	}

	@Override
	public void loadData() {
		super.loadData();
		// Without network, any pull or load-more animation in progress is finished so the list
		// does not stay stuck, the list is hidden, and a tappable network error is shown that
		// calls loadData again through onClick.
		if (!NetworkUtils.isNetworkAvailable()) {
			if (isRefreshing) {
				refreshListView.onRefreshComplete();
				isRefreshing = false;
			}
			if (isLoadingMore) {
				refreshListView.onLoadMoreComplete();
				isLoadingMore = false;
			}
			showError(getString(R.string.no_available_network), true, true);
			refreshListView.setVisibility(View.GONE);
		} else {
			// The full loading indicator appears only on the first load; refresh and load-more use
			// the list's own indicators.
			if (isFirstLoad) {
				showLoading();
			}
			requestList();
		}
	}

	@Override
	public void requestList() {
		super.requestList();
		RequestParams params = new RequestParams();
		// 初始偏移值
		params.put("offset", String.valueOf(offset));
		// 显示条目数
		params.put("max", "10");
		// The answer comes back to onRequestResult with tag 0, this fragment being the callback.
		ApiClient.request("refund/list", params, 0, this);
	}

	@Override
	public void onRequestResult(ApiResponse result, int tag) {
		// Responses that arrive after the activity is gone or finishing are dropped before any
		// view is touched.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		super.onRequestResult(result, tag);
		// Code 0 only hides the list and code -4 hides it and clears the adapter; any other
		// failure code leaves the list's visibility as it was, with the error text shown.
		if (result.isFailed()) {
			// Error code -4 also empties the adapter; every failure hides the list and shows the
			// message as a clickable error.
			if (result.getCode() == 0) {
				refreshListView.setVisibility(View.GONE);
			} else {
				if (result.getCode() == -4) {
					refreshListView.setVisibility(View.GONE);
					adapter.clear();
				}
			}
			// On failure the application's isLoggedIn flag is set true, and onActivityResult
			// reloads only while that flag is true.
			LiziApplication application = (LiziApplication) activity.getApplication();
			application.setLoggedIn(true);
			showRequestError(result.getMessage());
			showError(result.getMessage(), true, true);
		} else {
			// parseRefundList must run before the flags below are cleared, because it reads
			// isFirstLoad and isRefreshing.
			parseRefundList(result.getJsonData());
		}
		// Whatever the outcome, the request is over: the first-load flag drops and any refresh or
		// load-more animation is completed.
		if (isFirstLoad)
			isFirstLoad = false;
		if (isRefreshing) {
			refreshListView.onRefreshComplete();
			isRefreshing = false;
		}
		if (isLoadingMore) {
			refreshListView.onLoadMoreComplete();
			isLoadingMore = false;
		}
	}

	private void parseRefundList(JsonObjectWrapper root) {
		LiziApplication application = (LiziApplication) activity.getApplication();
		// A successful response clears the application's flag and an empty one sets it again
		// below, so onActivityResult reloads only after a failed or empty load.
		application.setLoggedIn(false);
		// A first load or pull refresh replaces the data; any other response, such as a load-more,
		// is appended to orderList.
		if (isFirstLoad || isRefreshing) {
			orderList.clear();
			adapter.clear();
		}

		SafeJsonArray orderArray = root.getSafeJSONArray("refundList");
		for (int i = 0; i < orderArray.length(); i++) {
			orderList.add(new OrderRow(orderArray.getSafeJSONObject(i)));
		}
		// Every order adds all of its rows, in order, to one flat list; orders with 2 and 3 rows
		// give 5 items.
		List items = new ArrayList();
		for (int i = 0; i < orderList.size(); i++) {
			List subItems = orderList.get(i).getRows();
			for (int j = 0; j < subItems.size(); j++) {
				items.add(subItems.get(j));
			}
		}

		// With no rows at all, the no-data message is shown, not tappable and with the empty-order
		// image, and the list is hidden.
		if (items.size() == 0) {
			application.setLoggedIn(true);
			showError(getString(R.string.order_no_info), false, false);
			refreshListView.setVisibility(View.GONE);
		} else {
			errorTextView.setVisibility(View.GONE);
			adapter.setItems(items);
			refreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);

			// Only a first load scrolls back to the top; appended pages keep the current position.
			if (isFirstLoad) {
				listView.setSelection(0);
			}
		}
		// Pages hold 10 entries: a totalCount of 25 gives 25/10 + 1 = 3 pages, 20 gives exactly 2,
		// and a missing count gives 0.
		int count = root.optInt("totalCount", 0);
		if (count % 10 == 0) {
			totalPages = count / 10;
		} else {
			totalPages = count / 10 + 1;
		}
		// Scroll loading and the more-data state stay on only while pages remain beyond pageIndex;
		// with pageIndex 1 and 3 pages both are on, with 1 page both are off.
		refreshListView.setScrollLoadEnabled(totalPages > pageIndex);
		refreshListView.setHasMoreData(totalPages > pageIndex);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The null check covers calls that come before onCreateView has built the list; once
		// visible, the list is put into its refreshing state.
		if (isVisibleToUser && refreshListView != null)
			refreshListView.setRefreshing(true, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The error text has this fragment as listener only when showError was called with
		// clickAbled true.
		case R.id.error_textview:
			loadData();
			break;
		}
	}

	public void reloadDelayed(long delayed) {
		offset = 0;
		pageIndex = 1;
		isFirstLoad = true;
		isRefreshing = false;
		isLoadingMore = false;
		// A user account whose unread count is below 1 is raised to 1 before the reload.
		UserAccount user = LiziApplication.getInstance().getUserAccount();
		if (user != null && user.getUnreadCount() < 1)
			user.setUnreadCount(1);
		// ReloadDelayedRunnable is posted on the inherited handler after the given milliseconds;
		// initView passes 200 and onActivityResult 400.
		handler.postDelayed(new ReloadDelayedRunnable(this), delayed);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is detached from the list and release is called on it before the references
		// are dropped.
		refreshListView = null;
		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	/**
	 * Shows errorInfo in the error text; clickAbled decides whether a tap retries through onClick,
	 * and isNetworkError picks the error image over the empty-order image, drawn above the text.
	 */
	protected void showError(String errorInfo, boolean clickAbled, boolean isNetworkError) {
		errorTextView.setVisibility(View.VISIBLE);
		errorTextView.setText(errorInfo);
		if (clickAbled)
			errorTextView.setOnClickListener(this);
		else
			errorTextView.setOnClickListener(null);
		Resources res = activity.getResources();
		if (isNetworkError) {
			Drawable drawable = res.getDrawable(R.drawable.error);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; with empty bounds nothing would be drawn.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			errorTextView.setCompoundDrawables(null, drawable, null, null);
		} else {
			Drawable drawable = res.getDrawable(R.drawable.no_data_order);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			errorTextView.setCompoundDrawables(null, drawable, null, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code openRefundDetail uses to start TuikuanDetailActivity.
		if (requestCode == 100) {
			// Because openRefundDetail sets returnedFromDetail before launching, a return from
			// that screen passes here even without RESULT_OK; the flag is then cleared, and the
			// list reloads after 400 ms only if the application flag is set.
			if (resultCode == Activity.RESULT_OK || returnedFromDetail) {
				returnedFromDetail = false;
				LiziApplication application = (LiziApplication) activity.getApplication();
				if (application.isLoggedIn())
					reloadDelayed(400);
			}
		}
	}

	@Override
	public void openShop(String shopIdStr) {
		Intent intent = new Intent(activity, ShopActivity.class);
		intent.putExtra("shopIdStr", shopIdStr);
		startActivity(intent);
	}

	@Override
	public void openRefundDetail(String refundNum) {
		returnedFromDetail = true;
		Intent intent = new Intent(activity, TuikuanDetailActivity.class);
		intent.putExtra("refundNum", refundNum);
		startActivityForResult(intent, 100);
	}

	/**
	 * Expands the item at position: it finds the order whose refund number equals refundNum,
	 * empties the clicked item's extra rows, and inserts that order's extra rows into the
	 * adapter's items at position, ahead of the clicked item. With no matching order nothing is
	 * inserted, but the clicked item's extra rows are still emptied.
	 */
	@Override
	public void updateRefundRows(int position, String refundNum) {
		List extraRows = new ArrayList();
		for (int i = 0; i < orderList.size(); i++) {
			if (orderList.get(i).getRefund().getRefundNum().equals(refundNum)) {
				extraRows = orderList.get(i).getExtraRows();
				// Only the first order with that refund number is used.
				break;
			}
		}
		List items = adapter.getItems();
		((OrderRow) items.get(position)).setExtraRows(new ArrayList());
		items.addAll(position, extraRows);
		adapter.notifyDataSetChanged();
	}
}
