/*
 * Shows the user's trade records as a pull-to-refresh list, fed from the "user/empircal" API path.
 * BasePullToRefreshListActivity drives the requests. This class supplies the list view, the path,
 * the parsing and the adapter, and it turns automatic refresh off. Each loaded page's "result"
 * array goes through addItems and then onLoadFinished.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.TradeRecord;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼币
 * 
 */
public class LiziMoneyActivity extends BasePullToRefreshListActivity<TradeRecord> {

	private PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lizi_money);
		initViews();
	}

	@Override
	void initViews() {
		initTitleBar();
		titleText.setText(R.string.jifen_title);
		// autoRefresh and listView are both set before super.initViews(), which runs last, so
		// getListView() already returns the view by the time the base class sets up.
		autoRefresh = false;
		listView = (PullToRefreshListView) findViewById(R.id.list);
		ListView lv = listView.getRefreshableView();
		lv.setDivider(null);
		super.initViews();
	}

	@Override
	protected void onDataLoaded(JsonObjectWrapper jsonObject) {
		// Each loaded page's "result" array is handed to addItems, and only then is onLoadFinished
		// called.
		SafeJsonArray jsonArray = jsonObject.getSafeJSONArray("result");
		addItems(jsonArray);
		onLoadFinished();
	}

	@Override
	protected PullToRefreshListView getListView() {
		return listView;
	}

	class ViewHolder {
		TextView labelText;
		TextView amountText;
		TextView timeText;
	}

	@Override
	protected String getApiPath() {
		return "user/empircal";
	}

	@Override
	protected void onBuildParams(RequestParams params, int page) {

	}

	@Override
	protected List<TradeRecord> parseItems(SafeJsonArray array) {
		// One TradeRecord is built per array element, in array order; an empty array gives an
		// empty list.
		List<TradeRecord> items = new ArrayList<TradeRecord>();
		TradeRecord record;
		for (int i = 0; i < array.length(); i++) {
			record = new TradeRecord(array.getSafeJSONObject(i));
			items.add(record);
		}
		return items;
	}

	@Override
	protected ItemAdapter<TradeRecord> createAdapter() {
		return new ExperienceAdapter(this, this);
	}

}
