/*
 * Shows a paged list of one store's goods, loaded by one of four server queries chosen by the
 * "gethttptype" extra, and lets the user open a good or add it to the cart. onCreate reads the
 * extras, builds the views and starts a refresh. The pull-to-refresh listener leads to loadData,
 * which checks the network and calls requestData. Replies come back through onRequestResult, which
 * sends list replies (type 1 or 2) to handleListResponse and cart replies (type 3) to
 * handleAddToCartResponse. The adapter from createAdapter routes item taps to onItemClick and cart
 * taps to addToCart.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.GoodsAdapter;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.ProductInfo;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.listener.OnCartAddListener;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店类别搜索详情中的商品列表
 */
public class ShopGoodSearchListActivity extends BaseListActivity<ProductInfo> implements OnCartAddListener {

    protected PullToRefreshListView pullRefreshListView;
    private ListView listView;

    private String storeId = "";
    /**
     * Paging start sent with each list request; 0 also marks the first page when deciding whether
     * more pages exist.
     */
    int offset = 0;
    /**
     * Chooses the query in requestData: "1" all items, "2" newest, "3" by type, "4" in-store text
     * search; any other value closes the screen.
     */
    private String httpType = "";
    private String goodsType = "";
    private String searchContent = "";
    private boolean isSearch = false;

    private String titleName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_shop_good_search_list);
        Intent getIntent = getIntent();
        storeId = getIntent.getStringExtra("storeId");
        titleName = getIntent.getStringExtra("mTitleName");

        // Without the query-type extra there is nothing to request, so a data-error toast is shown
        // and the screen closes before any views are set up.
        if (getIntent.hasExtra("gethttptype")) {
            httpType = getIntent.getStringExtra("gethttptype");
            if (getIntent.hasExtra("goodsType"))
                goodsType = getIntent.getStringExtra("goodsType");

            if (getIntent.hasExtra("content")) {
                // The search flag and text are read only when a "content" extra is present;
                // otherwise the search box stays hidden and searchContent stays empty.
                isSearch = getIntent.getBooleanExtra("isSearch", false);
                searchContent = getIntent.getStringExtra("content");
            }

            // Views must exist before startRefresh, since the refresh listener set in initViews is
            // what sends the first request.
            initViews();
            /**开始刷新**/
            pullRefreshListView.startRefresh(true, 0L);
        } else {
            showToastRes(R.string.lz_str_dataerror);
            finish();
        }
    }

    void initViews() {
        initTitleBar();
        titleTextView.setText(titleName);

        TextView searchEdit = (TextView) findViewById(R.id.search_EditText);
        if (isSearch) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.setOnClickListener(this);
            if (!TextUtils.isEmpty(searchContent)) {
                searchEdit.setText(searchContent);
            }
        }

        // 回顶部
        View moveTopImageView = findViewById(R.id.move_top_imageview);
        moveTopImageView.setOnClickListener(this);

        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // More pages load by scrolling to the end, not by pulling up; hasMoreData starts true and
        // handleListResponse turns it off when a short or empty page arrives.
        pullRefreshListView.setPullLoadEnabled(false);
        pullRefreshListView.setScrollLoadEnabled(true);
        pullRefreshListView.setHasMoreData(true);
        pullRefreshListView.setLastUpdatedLabel(DateUtil.getCurrentTimeLabel());
        pullRefreshListView.setVerticalScrollBarEnabled(true);

        // 下拉刷新 上拉加载监听
        pullRefreshListView.setOnRefreshListener(new ShopGoodRefreshListener(this));
        listView = pullRefreshListView.getRefreshableView();

        setupList();

        listView.setDivider(null);// 去掉选项之间的分割线
        listView.setVerticalScrollBarEnabled(true); // 显示滚动条
        pullRefreshListView.setOnScrollListener(new ShopGoodScrollListener(this));
        moveTopImageView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Offline, the request is skipped and the error view replaces the loading indicator.
        if (!NetworkUtils.isNetworkAvailable()) {
            hideLoading();
            showError(getString(R.string.no_available_network));
        } else {
            requestData();
        }
    }

    /**
     * 请求搜索列表数据
     */
    @Override
    public void requestData() {
        RequestParams params = new RequestParams();
        params.put("storeId", storeId);
        // Page size is 10; handleListResponse compares the first page against the same number.
        params.put("max", "10");
        params.put("offset", String.valueOf(offset));

        // resultType comes back as requestType in onRequestResult and picks how items are parsed:
        // 1 for the three category queries, 2 for text search.
        int resultType = 1;
        String pathStr = "";
        //全部分类中的全部
        if ("1".equals(httpType)) {
            pathStr = "item/all_items";
            //全部分类中的最新
        } else if ("2".equals(httpType)) {
            pathStr = "item/new_items";
            //全部分类中的类型分类
        } else if ("3".equals(httpType)) {
            pathStr = "item/type_items";
            params.put("itemTypeId", goodsType);
            //搜索框中的搜索
        } else if ("4".equals(httpType)) {
            resultType = 2;
            pathStr = "search/instore";
            params.put("content", searchContent);
        } else {
            showToastRes(R.string.lz_str_params_error);
            finish();
            return;
        }

        ApiClient.request(pathStr, params, resultType, this);
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestType) {
        if (this == null || isFinishing()) return;
        super.onRequestResult(response, requestType);

        // Type 3 is the add-to-cart request; its errors appear as a toast so the list stays
        // visible, while list errors switch to the error view.
        if (requestType == 3) {
            if (response.hasError()) {
                showToast(response.getErrorMessage());
            } else {
                handleAddToCartResponse(response);
            }
        } else {
            if (response.hasError()) {
                showError(response.getErrorMessage());
            } else {
                handleListResponse(response, requestType);
            }
        }
    }

    private void handleListResponse(ApiResponse response, int requestType) {
        JsonObjectWrapper contentObj = response.getJson();
        SafeJsonArray itemsArr = contentObj.getJsonArray("items");

        // An empty reply on a refresh ends paging and keeps the current list instead of clearing
        // it.
        if (isRefresh && 0 == itemsArr.length()) {
            // 下拉刷新无数据
            showToastRes(R.string.lz_str_default_shop_good_list_no_more_data);
            showContent();
            pullRefreshListView.setScrollLoadEnabled(false);
            pullRefreshListView.setHasMoreData(false);
        } else {
            // A first page shorter than the page size means there is nothing more: 7 items at
            // offset 0 turns scroll loading off, while exactly 10 leaves it on.
            if (offset == 0) {
                if (itemsArr.length() < 10) {
                    pullRefreshListView.setScrollLoadEnabled(false);
                    pullRefreshListView.setHasMoreData(false);
                }
            }
            setEmptyText(getString(R.string.lz_str_default_shop_good_list_no_data));

            // 获取数据并保存
            List<ProductInfo> goodsList = new ArrayList<ProductInfo>();
            if (itemsArr.length() > 0) {
                switch (requestType) {
                    // Category results (type 1) and search results (type 2) use different
                    // ProductInfo constructors; any other type leaves goodsList empty.
                    case 1:
                        for (int i = 0; i < itemsArr.length(); i++) {
                            goodsList.add(new ProductInfo(itemsArr.getJsonObject(i)));
                        }
                        break;
                    case 2:
                        for (int i = 0; i < itemsArr.length(); i++) {
                            goodsList.add(new ProductInfo(itemsArr.getJsonObject(i), true));
                        }
                        break;
                }

            }

            // A refresh replaces the adapter's data and a load-more appends to it; both flags are
            // then cleared so the next pull or scroll can start a new request.
            if (isRefresh) {
                adapter.setData(goodsList);
            } else {
                adapter.addData(goodsList);
            }

            isLoadingMore = false;
            isRefresh = false;
        }
    }

    /**
     * 跳转到商品详情
     *
     * @param position 点击位置
     */
    private void openGoodDetail(int position) {
        String itemId = adapter.getItemData(position).getItemNum();
        // Items whose id is empty or "0" cannot be opened, and a status toast is shown instead.
        if (!TextUtils.isEmpty(itemId) && !"0".equals(itemId)) {

            // 从哪来
            LiziApplication.getInstance().getDataProvider().put("activity_come_from", this.getClass().getName());

            Intent intent = new Intent(getApplicationContext(), GoodDetailActivity.class);
            intent.putExtra("itemId", itemId);
            startActivity(intent);
        } else {
            showToastRes(R.string.status_f20);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.move_top_imageview://回顶部

                listView.requestFocusFromTouch();
                listView.setSelection(0);
                break;
        }
    }

    @Override
    public void addToCart(String skuId, String num, String type) {
        LiziApplication app = (LiziApplication) getApplication();
        if (NetworkUtils.checkNetwork(true)) {
            showLoading();
            RequestParams params = new RequestParams();
            // The application's current cart id is sent with the item; handleAddToCartResponse
            // stores the cartId from the reply back into the application.
            params.put("cartId", app.getShopCartId());
            params.put("skuId", skuId);
            params.put("num", num);
            params.put("type", String.valueOf(type));
            ApiClient.request("cart/buy", params, 3, this);
        }
    }

    private void handleAddToCartResponse(ApiResponse response) {
        JsonObjectWrapper contentObj = response.getJson();
        JsonObjectWrapper dataObj = contentObj.getJsonObject("data");
        LiziApplication app = (LiziApplication) getApplication();
        // A missing cartId becomes 0 and is stored as the string "0"; a missing cartNum sets the
        // badge to 0.
        app.setShopCartId(String.valueOf(dataObj.optLong("cartId", 0L)));
        app.setBadgeCount(dataObj.optInt("cartNum", 0));
        showToastRes(R.string.add_to_car_success);
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    protected ItemAdapter<ProductInfo> createAdapter() {
        GoodsAdapter adp = new GoodsAdapter(this);
        adp.setOnCartAddListener((OnCartAddListener) this);
        adp.setOnGoodClickListener(new ShopGoodClickListener(this));
        return adp;
    }

    @Override
    public void onItemClick(ProductInfo item, int position) {
        super.onItemClick(item, position);
        openGoodDetail(position);
    }

    @Override
    protected void onReload() {
        // After a reload both pull directions are reset; the null check covers a reload when
        // initViews never ran.
        super.onReload();
        if (pullRefreshListView != null) {
            completePullDown(pullRefreshListView);
            completePullUp(pullRefreshListView);
        }
    }

}
