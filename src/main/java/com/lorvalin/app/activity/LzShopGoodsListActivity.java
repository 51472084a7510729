/*
 * Shows one shop's goods in a pull-to-refresh list that loads ten items per request. The intent's
 * "gethttptype" picks one of four endpoints, and the matching request code (1 for the item
 * endpoints, 2 for in-store search) tells handleGoodsList how to parse the reply. Pull-down resets
 * offset and replaces the adapter data, while scrolling to the end raises offset and appends.
 * Adding to cart goes out with request code 3, which onRequestResult sends to handleCartResponse,
 * so cart results never touch the list.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.adapter.GoodsListAdapter;
import com.lorvalin.app.bean.GoodsBean;
import com.lorvalin.app.bean.GoodsItem;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.listener.ItemActionListener;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;

/**
 * 店铺商品列表，根据type来区别listView的数据源
 */
public class LzShopGoodsListActivity extends BaseListActivity implements ItemActionListener {

	/** 下拉刷新 */
	protected PullToRefreshListView pullListView;
	private ListView goodsListView;
	/** store id */
	private String storeId = "";
	/**
	 * Goes up by one on each load-more and back to 0 on pull-down, so it counts pages rather than
	 * items: with max 10, the third page is requested with offset 2.
	 */
	int offset = 0;

	/**
	 * Holds the "gethttptype" extra, "1" to "4"; any other value makes requestGoodsList toast and
	 * finish.
	 */
	private String listType = "";
	private String goodsTypeId = "";
	
	private String searchContent = "";
	private boolean searchMode = false;
	//传递过来的显示标题
	private String titleName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.goodslist_fource);

		Intent data = getIntent();
		storeId = data.getStringExtra("storeId");
		titleName = data.getStringExtra("mTitleName");
		// Without "gethttptype" no endpoint can be chosen, so the screen shows an error toast and
		// closes before building any views.
		if(data.hasExtra("gethttptype")){//必须要有的参数
			//1-所有，2-新品，3-分类，4-店内搜索
			listType = data.getStringExtra("gethttptype");
			if(data.hasExtra("goodsType")){//商品分类ID
				goodsTypeId = data.getStringExtra("goodsType");
			}
			if(data.hasExtra("content")){//搜索关键词
				// searchMode is read only when "content" is present, and it alone decides whether
				// the search button in the top bar is shown.
				searchMode = data.getBooleanExtra("isSearch", false);
				searchContent = data.getStringExtra("content");
			}
			initViews();
			showLoadingDialog();
			loadData();
		} else {
			showToast(R.string.system_error_try_later);
			finish();
		}
		
	}

	/**
	 * 初始化界面显示
	 */
	void initViews() {
		initTopBar();
		titleView.setText(titleName);

		TextView searchButton = (TextView) findViewById(R.id.tophead_search);
		if(searchMode){
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener(this);
			if(!TextUtils.isEmpty(searchContent)){
				searchButton.setText(searchContent);
			}
		}
		//回到顶部按钮
		findViewById(R.id.tophead_gotop).setOnClickListener(this);

		pullListView = (PullToRefreshListView) findViewById(R.id.shoplist_listview);

		// 设置可以加载更多,滑动自动加载
		pullListView.setPullLoadEnabled(false);
		// Pull-up is off, so more data loads only when the list is scrolled to its end.
		pullListView.setScrollLoadEnabled(true);
		pullListView.setHasMoreData(true);
		pullListView.setLastUpdatedLabel(DateUtil.getCurrentTime());
		pullListView.setVerticalScrollBarEnabled(true);
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks a refresh so handleGoodsList replaces the adapter data instead of
				// appending to it.
				isRefresh = true;//是否刷新
				offset = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				offset++;
				loadData();
			}
		});

		goodsListView = pullListView.getRefreshableView();
		setupListView();

		goodsListView.setDivider(null);
		goodsListView.setVerticalScrollBarEnabled(true);
		
		pullListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter's loading is paused only while the list flings and is resumed in
				// every other scroll state.
				if(scrollState == OnScrollListener.SCROLL_STATE_FLING){
					adapter.pauseLoading();
				} else {
					adapter.resumeLoading();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		findViewById(R.id.tophead_gotop).setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		if (!NetworkUtils.isNetworkAvailable()) {
			dismissLoadingDialog();
			showErrorView(getString(R.string.network_invalid));
		} else {
			requestGoodsList();
		}
	}

	@Override
	public void requestGoodsList() {
		// Page size is fixed at 10; handleGoodsList uses the same 10 to decide that a short first
		// page is the last one.
		RequestParams params = new RequestParams();
		params.put("storeId", storeId);
		params.put("max", "10");
		params.put("offset", String.valueOf(offset));

		String url = "";
		int type;
		// The type set here is passed as the request code, so it comes back in onRequestResult and
		// selects the parsing branch in handleGoodsList.
		if("1".equals(listType)){//所有商品
			type = 1;
			url = "item/all_items";
		} else if("2".equals(listType)){//新品
			type = 1;
			url = "item/new_items";
		} else if("3".equals(listType)){//分类商品
			type = 1;
			url = "item/type_items";
			params.put("itemTypeId", goodsTypeId);
		} else if("4".equals(listType)){//搜索结果
			type = 2;
			url = "search/instore";
			params.put("content", searchContent);
		} else {
			showToast(R.string.unexpected_error);
			finish();
			return ;
		}
		
		ApiClient.request(url, params, type, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestCode) {
		// Results that arrive after the activity has started finishing are dropped.
		if (this == null || isFinishing()) {
			return;
		}
		super.onRequestResult(response, requestCode);
		// On failure, code 3 only toasts, so a failed cart add leaves the goods list on screen
		// instead of replacing it with the error view.
		if (requestCode == 3) {// 加入进货单
			if (response.hasError()) {
				showToast(response.getErrorMessage());
			} else {
				handleCartResponse(response);
			}
		} else {
			if (response.hasError()) {
				showErrorView(response.getErrorMessage());
			} else {
				handleGoodsList(response, requestCode);
			}
		}
	}

	/**
	 * An empty refresh shows the empty view and turns off load-more. Otherwise the items are
	 * parsed and either replace or extend the adapter data.
	 */
	private void handleGoodsList(ApiResponse response, int requestCode) {
		ApiJsonArray itemsArray = response.getJson().getJsonArray("items");
		if (isRefresh && itemsArray.length() == 0) {// 刷新后没有任何记录
			showToast(R.string.no_item_data);
			showEmptyView();
			pullListView.setScrollLoadEnabled(false);
			pullListView.setHasMoreData(false);
		} else {
			// Only the first page can end paging here: 7 items at offset 0 turn off load-more, and
			// so do 0 items when the request was not a refresh.
			if (offset == 0) {
				// 第一页不满一页，不再加载更多
				if (itemsArray.length() < 10) {
					pullListView.setScrollLoadEnabled(false);
					pullListView.setHasMoreData(false);
				}
			}
			updateRefreshLabel(getString(R.string.list_header_date_start));
			ArrayList list = new ArrayList();
			if (itemsArray.length() > 0) {
				// Code 1 builds each GoodsItem straight from the JSON, while code 2 first wraps it
				// in a GoodsBean.
				switch (requestCode) {
				case 1:
					for (int i = 0; i < itemsArray.length(); i++) {
						ApiJsonObject obj = itemsArray.getJsonObject(i);
						list.add(new GoodsItem(obj));
					}
					break;
				case 2:
					for (int i = 0; i < itemsArray.length(); i++) {
						ApiJsonObject obj = itemsArray.getJsonObject(i);   
						GoodsBean data = new GoodsBean(obj);
						list.add(new GoodsItem(data));
					}
					break;
				}
			}
			// Both flags are cleared only on this success path.
			if (isRefresh) {
				adapter.setData(list);
			} else {
				adapter.addData(list);
			}
			isLoading = false;
			isRefresh = false;
		}
	}

	/**
	 * 进入商品详情页面
	 * 
	 * @param position
	 */
	private void openGoodsDetail(int position) {
		// 点击后进入商品详情
		GoodsItem goodsItem = (GoodsItem) adapter.getDataItem(position);
		// An empty id or "0" means no detail page can be opened, so a toast is shown instead.
		String goodsCode = goodsItem.getItemId();
		if (!TextUtils.isEmpty(goodsCode) && !"0".equals(goodsCode)) {
			// Stores this class name in the application's shared data under "activity_come_from"
			// before the detail screen starts.
			LiziApplication.getInstance().getSharedData().put("activity_come_from", getClass().getName());
			Intent intent = new Intent(getApplicationContext(), GoodsDetailActivity.class);
			intent.putExtra("itemId", goodsCode);
			startActivity(intent);
		} else {
			showToast(R.string.goods_not_found);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tophead_gotop:
			// 点击顶部按钮去到首个位置
			goodsListView.requestFocusFromTouch();
			goodsListView.setSelection(0);
			break;
		}
	}

	@Override
	public void addToCart(String skuId, String num, String type) {
		LiziApplication lzApp = ((LiziApplication) getApplication());
		// Nothing is sent and no dialog is shown when checkNetwork reports no network.
		if (NetworkUtils.checkNetwork(true)) {
			showLoadingDialog();
			RequestParams params = new RequestParams();
			params.put("cartId", lzApp.getCartId());
			params.put("skuId", skuId);
			params.put("num", num);
			params.put("type", String.valueOf(type));
			// Request code 3 makes onRequestResult route the reply to handleCartResponse.
			ApiClient.request("cart/buy", params, 3, this);
		}
	}

	/**
	 * 加入进货单成功处理
	 * 
	 * @param response
	 */
	private void handleCartResponse(ApiResponse response) {
		ApiJsonObject obj = response.getJson().getJsonObject("data");
		LiziApplication lzApp = ((LiziApplication) getApplication());
		// A missing cartId is stored as "0". The stored id is sent with the next addToCart.
		lzApp.setCartId(String.valueOf(obj.optLong("cartId", 0)));
		lzApp.setCartNum(obj.optInt("cartNum", 0));
		showToast(R.string.cart_add_success);
	}

	@Override
	protected ListView getListView() {
		return goodsListView;
	}

	@Override
	protected BaseListAdapter createAdapter() {
		GoodsListAdapter adapter = new GoodsListAdapter(this);
		// Item actions come back through onItemAction, and goods clicks go to openGoodsDetail with
		// the clicked position.
		adapter.setItemActionListener((ItemActionListener) this);
		adapter.setOnGoodsClickListener(new GoodsListAdapter.OnGoodsClickListener() {
			@Override
			public void onGoodsClick(GoodsItem item, int itemPosition) {
				openGoodsDetail(itemPosition);
			}
		});
		return adapter;
	}

	@Override
	public void onItemAction(Object item, int type) {
		// The action type is passed on as the position argument of onGoodsItemClick.
		onGoodsItemClick((GoodsItem) item, type);
	}

	public void onGoodsItemClick(GoodsItem item, int position) {
		super.onItemAction(item, position);
		openGoodsDetail(position);
	}

	@Override
	protected void bindListView() {
		super.bindListView();
		// Ends both the pull-down and the pull-up indicators once the list has been bound.
		if (pullListView != null) {
			finishPullDownRefresh(pullListView);
			finishPullUpRefresh(pullListView);
		}
	}
}
