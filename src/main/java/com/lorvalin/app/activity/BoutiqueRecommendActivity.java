/*
 * Lists a store's quality goods in a grid inside a pull-to-refresh scroll view. onCreate reads the
 * storeId extra, builds the views and calls refresh. Offline, refresh shows a no-network message
 * and empties the list; online, it sends a store/qualityList request. Each reply ends the pull
 * animation, then either shows the server error as a tappable message that retries or rebuilds the
 * goods list from qualityList. The goods list is shared with the adapter, and showMessage switches
 * between the error text and the content layout.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.FacialMaskAdapter;
import com.lorvalin.app.bean.Goods;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshScrollView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.MyScrollView;
import com.lorvalin.app.views.ScrollViewWithGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品推荐列表页
 *
 */
public class BoutiqueRecommendActivity extends BaseActivity {

	private String storeId = "";
	protected TextView errorView;
	protected ScrollViewWithGridView gridView;
	private RelativeLayout contentLayout = null;
	List<Goods> goods = null;
	private FacialMaskAdapter adapter = null;
	private PullToRefreshScrollView refreshScrollView ;
	private MyScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boutique_recommend);
		
		if(getIntent().hasExtra("storeId")){
			storeId = getIntent().getStringExtra("storeId");
		}
		
		// initViews must run before refresh, because refresh reads goods, which createContentView
		// creates.
		initViews();
		refresh();
	}
	
	void initViews(){
		initTitleBar();
		titleTextView.setText(R.string.facialmask_recommend);
		errorView = (TextView) findViewById(R.id.error_textview);
		contentLayout = (RelativeLayout) findViewById(R.id.layout_content);

		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.shop_pull_svs);
		refreshScrollView.setLastUpdatedLabel(DateUtil.getCurrentTime());
		refreshScrollView.setOnRefreshListener(new RecommendRefreshListener(this));
		scrollView =  refreshScrollView.getRefreshableView();
		scrollView.setId(R.id.scroll_view);
		scrollView.addView(createContentView());
		scrollView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * create content view
	 */
	private View createContentView() {
		// 创建一个gridView
		View recommendView = View.inflate(this, R.layout.layout_boutique_recommend, null);
		gridView = (ScrollViewWithGridView) recommendView.findViewById(R.id.gv_facialmask_detail);
		gridView.setVerticalScrollBarEnabled(false);// 不显示滚动条
		gridView.setCacheColorHint(getResources().getColor(R.color.transparent));
		gridView.setBackgroundColor(getResources().getColor(R.color.transparent));
		gridView.setSelector(R.color.transparent);
		// The same list is handed to the adapter, later refilled in place and passed back through
		// setData.
		goods = new ArrayList<Goods>();
		adapter = new FacialMaskAdapter(context, goods);
		gridView.setAdapter(adapter);
		return recommendView;
	}
	@Override
	public void refresh() {
		super.refresh();
		if (!NetworkUtils.isNetworkAvailable()) {
			dismissProgressDialog();
			if (refreshScrollView != null) {
				refreshScrollView.onPullDownRefreshComplete();
			}
			// The offline message gets no click listener, so tapping it does nothing, unlike the
			// server-error message.
			showMessage(getResources().getString(R.string.no_available_network), true, false);
			if(!goods.isEmpty()){
				goods.clear();
				adapter.setData(goods);
			}
		} else {
			requestData();
		}
	}


	@Override
	public void requestData(){
		super.requestData();
		RequestParams params = new RequestParams();
		params.put("id", storeId);
		ApiClient.request("store/qualityList", params, 0, this);
	}

	public void parseQualityList(JsonObjectWrapper jsonResults) {
		SafeJsonArray qualityList = jsonResults.optSafeJSONArray("qualityList");
		// An empty list shows a not-found message and hides the grid; otherwise the error text is
		// hidden.
		if (qualityList.length() == 0) {
			showMessage(getString(R.string.lz_str_no_facialmask), true, false);
		} else {
			showMessage("", false, false);
		}

		// 刷新时替换旧数据
		goods.clear();
		// Each entry of qualityList becomes one Goods, in server order.
		for (int i = 0; i < qualityList.length(); i++) {
			JsonObjectWrapper json = qualityList.getSafeJSONObject(i);
			goods.add(new Goods(json));
		}
		adapter.setData(goods);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.error_textview:
			// Reached only while the error text has this activity as listener, which showMessage
			// sets when enable is true.
			showProgressDialog();
			refresh();
			break;
		default:
			break;
		}
	}

	/**
	 * show picks which of errorView and contentLayout is visible; enable matters only when
	 * showing, and decides whether tapping the text retries through onClick.
	 */
	protected void showMessage(String message, boolean show, boolean enable) {
		if (show) {
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(message);
			contentLayout.setVisibility(View.GONE);

			if (enable)
				errorView.setOnClickListener(this);
			else
				errorView.setOnClickListener(null);
		} else {
			errorView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRequestResult(ApiResponse response, int tag) {
		if (this == null || isFinishing()) {
			return;
		}
		super.onRequestResult(response, tag);

		if (refreshScrollView != null) {
			onRefreshComplete(refreshScrollView);
		}	

		// The tag is not checked; any reply is treated as the quality list.
		if (response.hasError()) {
			showMessage(response.getErrorMessage(), true, true);
		} else {
			JsonObjectWrapper jsonResults = response.getData();
			parseQualityList(jsonResults);
		}
	}
}
