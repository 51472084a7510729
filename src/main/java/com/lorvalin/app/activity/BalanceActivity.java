/*
 * Lists balance records fetched from the user/remainder path, using the shared pull-to-refresh
 * list base. initViews sets up the title and list view, turns paging off, then hands over to the
 * base setup. Each response has its result field passed to handleResult, and then onLoadComplete
 * is called. parseItems turns the returned JSON array into TradeRecord2 items, which the
 * BalanceAdapter created here displays.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.bean.TradeRecord2;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BalanceActivity extends BasePullToRefreshListActivity {

	private PullToRefreshListView refreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);

		initViews();
	}

	@Override
	void initViews() {
		initTitleBar();
		titleText.setText(R.string.title_balance);

		pagingEnabled = false;
		// Assigned before super.initViews, because getListView returns this field and would give
		// null until then.
		refreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		refreshListView.getRefreshableView().setDivider(null);
		super.initViews();
	}

	@Override
	protected void onResponse(ApiJsonObject response) {
		handleResult(response.get("result"));
		onLoadComplete();
	}

	@Override
	protected PullToRefreshListView getListView() {
		return refreshListView;
	}

	@Override
	protected String getRequestPath() {
		return "user/remainder";
	}

	@Override
	protected void addPagingParams(RequestParams params, int page) {
		params.add("max", "10");
		// The offset counts items at ten per page: page 2 asks for max 10 from offset 20.
		params.add("offset", String.valueOf(page * 10));
	}

	@Override
	protected List parseItems(ApiJsonArray array) {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(new TradeRecord2(array.getObject(i)));
		}
		return list;
	}

	@Override
	protected BaseListAdapter createAdapter() {
		return new BalanceAdapter(this, this);
	}

	class BalanceViewHolder {
		TextView money;
		TextView number;
		TextView time;
	}
}
