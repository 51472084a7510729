/*
 * Lists a store's featured goods in a grid inside a pull-to-refresh scroll view. onCreate reads an
 * optional storeId extra, builds the views and calls loadData, which either shows a network error
 * or calls requestData to post the id to store/qualityList. The reply arrives in onRequestResult,
 * which ends the refresh and then either shows the server message with retry enabled or passes the
 * data to onQualityListLoaded. setStatusMessage switches between the status text and the list
 * container.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.FacialMaskAdapter;
import com.lorvalin.app.bean.Goods;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshScrollView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.LiziScrollViewWithGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝精品页面
 */
public class LiziBoutiqueActivity extends BaseActivity {

	/**
	 * Stays empty when no storeId extra is passed, and is then sent as an empty id.
	 */
	private String storeId = "";
	private RelativeLayout listContainer = null;
	protected TextView statusText;
	private PullToRefreshScrollView refreshLayout;
	private ScrollView scrollView;
	protected LiziScrollViewWithGridView gridView;

	List items = null;
	private FacialMaskAdapter adapter = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_baby_boutique);
		if (this.getIntent().hasExtra("storeId")) {
			storeId = this.getIntent().getStringExtra("storeId");
		}
		initViews();

		// initViews must run first, because loadData uses refreshLayout, items and adapter, which
		// are created there.
		showLoading();
		loadData();
	}

	/**
	 * 初始化界面布局
	 */
	void initViews() {
		initHeader();
		headerTitle.setText(R.string.boutique_base_title);

		statusText = (TextView) findViewById(R.id.text_status);
		listContainer = (RelativeLayout) findViewById(R.id.list_container);

		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.layout_pullrefresh);
		refreshLayout.setLastUpdatedLabel(DateUtil.getCurrentTime());
		refreshLayout.setOnRefreshListener(new RefreshListener(this));

		scrollView = refreshLayout.getRefreshableView();
		scrollView.setId(R.id.layout_scroll);
		scrollView.addView(createListView());
		scrollView.setVerticalScrollBarEnabled(false);

	}

	/**
	 * 生成列表
	 */
	private View createListView() {
		View contextView = View.inflate(this,
				R.layout.layout_my_baby_boutique_list, null);

		gridView = (LiziScrollViewWithGridView) contextView
				.findViewById(R.id.list_context);
		// 去掉竖直滚动条
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setCacheColorHint(getResources().getColor(R.color.transparent));
		gridView.setBackgroundColor(getResources().getColor(R.color.transparent));
		gridView.setSelector(R.color.transparent);
		// Each load refills this list and then hands it to the adapter with setData.
		items = new ArrayList();

		adapter = new FacialMaskAdapter(context, items);
		gridView.setAdapter(adapter);

		return contextView;
	}

	/**
	 * 加载精品列表
	 */
	@Override
	public void loadData() {
		super.loadData();
		if (!NetworkUtils.isNetworkAvailable()) {
			hideLoading();
			if (refreshLayout != null) {
				refreshLayout.stopRefresh();
			}
			setStatusMessage(getResources().getString(R.string.network_error),
					true, false);
			// Offline, the old goods are dropped from the grid; the clear and setData are skipped
			// when the list is already empty. The status text is set with retryable false, so
			// tapping it does nothing.
			if (!items.isEmpty()) {
				items.clear();
				adapter.setData(items);
			}
		} else {
			requestData();
		}
	}

	@Override
	public void requestData() {
		super.requestData();
		RequestParams params = new RequestParams();
		params.put("id", storeId);
		// Request code 0 comes back as requestCode in onRequestResult, and this activity is the
		// callback.
		ApiClient.request("store/qualityList", params, 0, this);
	}

	/**
	 * 获取数据成功
	 */
	public void onQualityListLoaded(ApiJsonObject response) {
		ApiJsonArray qualityList = response.getArray("qualityList");
		// Both branches still rebuild items below, so an empty reply also clears the goods from an
		// earlier load.
		if (qualityList.length() == 0) {
			setStatusMessage(getString(R.string.empty_data_desc), true, false);
		} else {
			setStatusMessage("", false, false);
		}

		items.clear();
		for (int i = 0; i < qualityList.length(); i++){
			Goods qualityItem = new Goods(qualityList.getItem(i));
			items.add(qualityItem);
		}
		adapter.setData(items);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.text_status:
			showLoading();
			loadData();
			break;
		default:
			break;
		}
	}

	protected void setStatusMessage(String messsage, boolean bShow,
			boolean retryable) {
		if (bShow) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(messsage);
			this.listContainer.setVisibility(View.GONE);
			// Only a retryable message makes the status text clickable; onClick then shows loading
			// and reloads.
			if (retryable) {
				statusText.setOnClickListener(this);
			} else {
				statusText.setOnClickListener(null);
			}
		} else {
			statusText.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestCode) {
		if (this != null && !this.isFinishing()) {
			super.onRequestResult(response, requestCode);
			// 加载数据完成后，重置刷新状态
			if (refreshLayout != null) {
				// Called before the error check, so the pull-to-refresh state ends on both success
				// and failure.
				onRefreshComplete(refreshLayout);
			}
			if (response.hasError()) {
				// A server error hides the list and shows the message with tap-to-retry enabled.
				setStatusMessage(response.getMessage(), true, true);
			} else {
				onQualityListLoaded(response.getData());
			}
		}
	}
}
