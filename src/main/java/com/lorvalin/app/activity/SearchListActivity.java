/*
 * Shows a paged product list for a search keyword, or for the category, brand, promotion or
 * activity passed in the launch intent, with three sort tabs, a right-hand sliding filter menu and
 * add-to-cart. onCreate reads the extras, initViews derives filterMode and wires the views, and
 * switchSortTab(0) issues the first loadData, which reaches requestSearchList and ApiClient with
 * request code 2. The result comes back in onRequestResult, and handleSearchResponse fills or
 * extends the adapter and advances currentPage. Filter pages return through onActivityResult with
 * codes 101 to 104 and only store values in fields. The next requestSearchList reads those fields,
 * for example the delayed one that applyFilter posts. The static skuId set in buyNow is read by
 * trackAddToCart once the code 3 cart response succeeds.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.adapter.ProductAdapter;
import com.lorvalin.app.adapter.ViewHolder;
import com.lorvalin.app.adapter.ViewHolderAction;
import com.lorvalin.app.bean.CategoryItem;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.bean.FilterItemData;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.listener.OnCartAddListener;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.CartManager;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A list screen over CategoryItem rows. It listens to its own price-arrow rotations, because the
 * end of a rotation is what reloads a price sort. It also receives cart-add callbacks from the
 * product adapter it creates.
 */
public class SearchListActivity extends BaseListActivity<CategoryItem> implements Animation.AnimationListener, OnCartAddListener {

    /**
     * Static, so it is shared by every instance. buyNow stores the sku being bought here so that
     * trackAddToCart can report it after the server answers.
     */
    public static String skuId;

    /**
     * Static and passed unchanged as the source argument of the CartManager report. It is not
     * assigned in this class.
     */
    public static String trackingSource;

    private LinearLayout brandFilterLayout;

    private LinearLayout categoryFilterLayout;

    private LinearLayout priceFilterLayout;

    private LinearLayout funcFilterLayout;

    /**
     * The values set in initViews are 0 for search, 1 for a brand, 2 for a category, 3 for an
     * activity and 4 for a promotion. Modes 1 and 2 stop resetFilters, onNewIntent and
     * applyFilterOptions from clearing brandId or cateId.
     */
    private int filterMode = 0; /* 0=ALL 1=one brandId 2=one cateId */

    private String contentTitle = "";

    private String brandId = "";// brand

    /**
     * Group and child positions of the chosen category, sent back to the category filter page so
     * it can preselect them. A value of -1 means nothing is chosen.
     */
    private int cateGroupPosition = -1;// 分类 1

    private int cateChildPosition = -1;// 分类 2

    private String cateId = ""; // 分类 3

    /**
     * -1 means no price filter is known yet, and requestSearchList sends it as 0. A price result
     * of 0 from the filter page is shown as "all".
     */
    private int priceType = -1;

    /**
     * Index of the chosen price row, passed to the price filter page as defIndex. A value of -1
     * means no row.
     */
    private int priceDefIndex = -1;

    private String funcId = "";

    private int funcDefIndex = -1;

    private String price = "";

    private String extraCateId = "";

    private boolean isSearch;

    private String searchKeyword;

    private ImageView filterIcon;

    private LinearLayout topSelectLayout;

    private TextView popularityText;// 人气

    private TextView salesText;// 销量

    private TextView priceText;

    private PullToRefreshListView refreshListView;

    private View priceDivider;

    private View popularityDivider;

    private View salesDivider;

    private ImageView priceArrow;// 小箭头

    /**
     * Rotates the price arrow from 0 to -180 degrees. Its end triggers a refresh through
     * onAnimationEnd.
     */
    private Animation sortAscAnimation;

    /**
     * Rotates the price arrow back from -180 to 0 degrees. It also refreshes on end.
     */
    private Animation sortDescAnimation;

    /**
     * Server sort key. switchSortTab sets it only to salesCount, toSellDate or price.
     */
    private String sortField = "salesCount";

    private String sortOrder = "desc";

    /**
     * Page to request next. handleSearchResponse increments it after a page whenever more pages
     * remain, so a scroll-load asks for the following page. Every reset path sets it back to 1.
     */
    int currentPage = 1;

    private TextView priceFilterText;

    private TextView brandFilterText;

    private TextView categoryFilterText;

    private TextView funcFilterText;

    /**
     * Set once filter options have been read from a non-empty response. onNewIntent clears it so a
     * new search rebuilds the menu.
     */
    private boolean filterLoaded = false;

    private ListView listView;

    private TextView searchEditText = null;

    boolean isActivity = false;

    private SlidingMenu slidingMenu;

    /**
     * Starts at -1 so that the first switchSortTab(0) counts as a change, which styles the sales
     * tab and loads page 1.
     */
    private int sortTab = -1;

    private int promotionType = 0;

    /**
     * -1 means there is no gift header. Any other value adds the header row and shifts list
     * positions by one in openItemAt.
     */
    long giftId = -1;

    private String giftName;

    private String giftPicUrl;

    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the window background so that only the layout draws behind the list.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_brandlist);
        final Intent intent = getIntent();
        // Each extra is read only when present, so a missing extra keeps the field's declared
        // default, for example an empty cateId or a giftId of -1.
        if (intent.hasExtra("isSearch")) {
            isSearch = intent.getBooleanExtra("isSearch", false);
        }
        if (intent.hasExtra("searchContent")) {
            searchKeyword = intent.getStringExtra("searchContent");
        }
        if (intent.hasExtra("content")) {
            contentTitle = intent.getStringExtra("content");
        }
        if (intent.hasExtra("cateId")) {
            cateId = intent.getStringExtra("cateId");
        }
        if (intent.hasExtra("brandId")) {
            brandId = intent.getStringExtra("brandId");
        }
        if (intent.hasExtra("isPromotion")) {
            promotionType = intent.getIntExtra("isPromotion", 0);
        }

        // Activity
        if (intent.hasExtra("isActivity")) {
            isActivity = intent.getBooleanExtra("isActivity", false);
        }
        // 主活动赠礼
        if (intent.hasExtra("giftId")) {
            giftId = intent.getLongExtra("giftId", -1);
        }
        if (intent.hasExtra("giftName")) {
            giftName = intent.getStringExtra("giftName");
        }

        if (intent.hasExtra("giftPic")) {
            giftPicUrl = intent.getStringExtra("giftPic");
        }
        if (intent.hasExtra("activityName")) {
            activityName = intent.getStringExtra("activityName");
        }

        if (intent.hasExtra("mfuncid_code")) {
            funcId = intent.getStringExtra("mfuncid_code");
        }

        // initViews must run first because switchSortTab styles the tab views and dividers that
        // initViews looks up.
        initViews();
        switchSortTab(0);// 初始化tab
    }

    /**
     * Finds and wires every view and derives filterMode from the extras. It must run before any
     * request, because loadData and handleSearchResponse use topSelectLayout, refreshListView and
     * the filter views set here.
     */
    void initViews() {
        setupBaseViews();

        searchEditText = (TextView) findViewById(R.id.search_EditText);

        filterIcon = (ImageView) findViewById(R.id.icon_menu);
        filterIcon.setImageResource(R.drawable.comment_filter_icon_states);
        filterIcon.setOnClickListener(this);

        slidingMenu = (SlidingMenu) findViewById(R.id.brandlist_slidingmenulayout);
        slidingMenu.setSlidingEnabled(true);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setBehindScrollScale(0.25f);
        slidingMenu.setFadeDegree(0.25f);
        // The sliding menu is configured to open from the right, and the filter icon, the menu key
        // and the confirm and reset buttons all act on it.
        slidingMenu.setTouchModeBehind(0);

        brandFilterLayout = (LinearLayout) findViewById(R.id.goods_filter_item_layout_0);
        brandFilterLayout.setOnClickListener(this);
        brandFilterText = (TextView) findViewById(R.id.goods_filter_item_pinpai_tv);
        categoryFilterLayout = (LinearLayout) findViewById(R.id.goods_filter_item_layout_1);
        categoryFilterLayout.setOnClickListener(this);
        categoryFilterText = (TextView) findViewById(R.id.goods_filter_item_cate_tv);

        // In search mode every filter starts at "all", and both the brand and category entries
        // stay open for the user to change.
        if (isSearch) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.setOnClickListener(this);
            if (!TextUtils.isEmpty(searchKeyword)) {
                searchEditText.setText(searchKeyword);
            }
            this.filterMode = 0;// 全选
            brandFilterLayout.setClickable(true);
            categoryFilterLayout.setClickable(true);
        } else {
            // The order of these checks decides the mode. A promotion gives 4, then an activity
            // overrides it with 3 or a brand id overrides it with 1, and a category id is checked
            // last and wins with 2. Example: isPromotion=1 together with cateId "5" ends as mode
            // 2.
            if (promotionType != 0) {
                this.filterMode = 4;
            }
            if (isActivity) {
                this.filterMode = 3;
            } else if (!TextUtils.isEmpty(brandId)) {
                this.filterMode = 1;
            }
            if (!TextUtils.isEmpty(cateId)) {
                this.filterMode = 2;
                // In category mode the category entry shows the caller's title and is locked, so
                // resetFilters and applyFilterOptions leave cateId alone.
                categoryFilterText.setText(contentTitle);
                categoryFilterLayout.setClickable(false);// 不可点击
            }
        }

        if (!TextUtils.isEmpty(contentTitle)) {
            titleTextView.setText(contentTitle);
        } else {
            // Without a caller-supplied title, the title falls back to the name that
            // categoryNameFor gives for cateId.
            titleTextView.setText(categoryNameFor(cateId));
        }
        // When a keyword is present, the search box shows it, so the title is hidden.
        if (TextUtils.isEmpty(searchKeyword)) {
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        priceFilterLayout = (LinearLayout) findViewById(R.id.goods_filter_item_layout_2);
        priceFilterLayout.setOnClickListener(this);
        priceFilterText = (TextView) findViewById(R.id.goods_filter_item_price_tv);
        funcFilterLayout = (LinearLayout) findViewById(R.id.goods_filter_item_layout_3);
        funcFilterLayout.setOnClickListener(this);
        funcFilterText = (TextView) findViewById(R.id.goods_filter_item_func_tv);
        findViewById(R.id.goods_filter_reset_bt).setOnClickListener(this);
        findViewById(R.id.goods_filter_confirm_bt).setOnClickListener(this);

        initSortAnimations();

        topSelectLayout = (LinearLayout) findViewById(R.id.topselect_relativeLayout);
        // The sort bar stays hidden until handleSearchResponse receives a non-empty page outside
        // activity mode.
        topSelectLayout.setVisibility(View.GONE);

        findViewById(R.id.renqi_layout).setOnClickListener(this);
        popularityText = (TextView) findViewById(R.id.renqi_textView);
        popularityDivider = findViewById(R.id.divider_renqi_textView);
        findViewById(R.id.price_layout).setOnClickListener(this);
        priceText = (TextView) findViewById(R.id.price_textView);
        priceDivider = findViewById(R.id.divider_price_textView);

        findViewById(R.id.sale_layout).setOnClickListener(this);
        salesText = (TextView) findViewById(R.id.sale_textView);
        salesDivider = findViewById(R.id.divider_sale_textView);
        priceArrow = (ImageView) findViewById(R.id.pricearrow_imageView);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
        // More items load on scroll instead of on an upward pull. handleSearchResponse switches
        // scroll-load on or off from the server's page count.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setLastUpdatedLabel(DateUtil.getCurrentTimeText());
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at page 1. isLoadingMore stays false, so the response
                // replaces the list instead of extending it.
                currentPage = 1;
                requestSearchList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the next response as an append. currentPage was already advanced by the
                // previous response, so this requests the following page.
                isLoadingMore = true;
                requestSearchList();
            }
        });
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        setupList();

        if (isActivity) {
            topSelectLayout.setVisibility(View.GONE);
        }

        // 活动详情页面若存在赠品
        if (giftId != -1) {
            View view = LayoutInflater.from(this).inflate(R.layout.brandfullgive, null);
            TextView activityName = (TextView) view.findViewById(R.id.activity_textView);
            activityName.setText(this.activityName);

            TextView giftNameText = (TextView) view.findViewById(R.id.gift_textView);
            giftNameText.setText(giftName);

            ImageView giftView = (ImageView) view.findViewById(R.id.gift_imageView);
            ImageLoader.displayImage(giftPicUrl, giftView, -1);

            view.findViewById(R.id.brandFullGive_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SearchListActivity.this, GiftDetailActivity.class).putExtra("giftId", giftId));
                }
            });
            listView.addHeaderView(view, null, false);
        }

        listView.setVerticalScrollBarEnabled(true);
        refreshListView.setVerticalScrollBarEnabled(true);
        // The image loader's scroll listener is used with pauseOnScroll false and pauseOnFling
        // true, so image loading pauses only while the list flings.
        refreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        });
        findViewById(R.id.move_top_imageview).setOnClickListener(this);
    }

    /**
     * Adapter positions count the gift header as row 0, so the position is reduced by one when
     * that header exists. Example: with a header, a tap at position 3 opens adapter item 2.
     */
    private void openItemAt(int position) {
        // the gift header occupies the first list row
        if (giftId != -1) {
            position -= 1;
        }
        CategoryItem item = adapter.getItemAt(position);
        openGoodsDetail(item.getItemId());
    }

    /**
     * Maps six fixed category ids to fixed display names. Any other id, including an empty string
     * or null, gives the default list title. The literal is the receiver of equals, so a null
     * cateId does not throw.
     */
    private String categoryNameFor(String cateId) {
        String cateName = "商品列表";
        if ("70007".equals(cateId)) {
            cateName = "护肤";
        } else if ("340034".equals(cateId)) {
            cateName = "彩妆";
        } else if ("450050".equals(cateId)) {
            cateName = "香水";
        } else if ("3810382".equals(cateId)) {
            cateName = "日化清洁";
        } else if ("450051".equals(cateId)) {
            cateName = "健康保养";
        } else if ("340035".equals(cateId)) {
            cateName = "彩妆工具";
        }
        return cateName;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, so shared views keep working. Only the ids below
        // are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sale_layout:// 销量
                // Leaving the price tab stops and hides the arrow, so no pending rotation can fire
                // onAnimationEnd and reload with the old sort.
                priceArrow.clearAnimation();
                priceArrow.setVisibility(View.GONE);
                switchSortTab(0);
                break;

            case R.id.renqi_layout:// 新品
                priceArrow.clearAnimation();
                priceArrow.setVisibility(View.GONE);
                switchSortTab(1);
                break;

            case R.id.price_layout:// 最/低价
                // The arrow is shown before switching, because a price sort loads only when the
                // arrow's rotation ends.
                priceArrow.setVisibility(View.VISIBLE);
                switchSortTab(2);
                break;

            case R.id.move_top_imageview:// 回到头部
                // requestFocusFromTouch lets setSelection(0) move the list to the first row even
                // while the device is in touch mode.
                listView.requestFocusFromTouch();
                listView.setSelection(0);
                break;

            case R.id.goods_filter_item_layout_0:// 品牌筛选
                MobclickAgent.onEvent(context, "搜索结果_品牌筛选");
                openFilterPage(1);
                break;

            case R.id.goods_filter_item_layout_1:// 分类筛选
                MobclickAgent.onEvent(context, "搜索结果_分类筛选");
                openFilterPage(2);
                break;

            case R.id.goods_filter_item_layout_2:// 价格筛选
                MobclickAgent.onEvent(context, "搜索结果_价格筛选");
                openFilterPage(3);
                break;

            case R.id.goods_filter_item_layout_3:// 功效筛选
                MobclickAgent.onEvent(context, "搜索结果_功效筛选");
                openFilterPage(4);
                break;

            case R.id.goods_filter_reset_bt:// 重置
                // Reset clears only the unlocked filters and then requests page 1 with what is
                // left.
                resetFilters();
                applyFilter();
                break;

            case R.id.goods_filter_confirm_bt:// 确定
                applyFilter();
                break;

            case R.id.search_EditText:
                startActivity(new Intent(this, SearchActivity.class).putExtra("searchContent", searchKeyword));
                break;

            case R.id.icon_menu:// slidingmenu
                slidingMenu.toggle();
                break;

            default:
                break;
        }
    }

    /** 销量 0; 人气1; 价格 2 */
    private void switchSortTab(int tab) {
        // Switching to another tab resets every divider and colour, sets the order to desc and
        // goes back to page 1. Tabs 0 and 1 load at once. Tab 2 only starts the desc arrow
        // rotation, and onAnimationEnd performs the load. A repeat tap on tab 0 or 1 does nothing.
        // A repeat tap on tab 2 flips the order instead.
        if (this.sortTab != tab) {
            this.sortTab = tab;
            salesDivider.setVisibility(View.GONE);
            popularityDivider.setVisibility(View.GONE);
            priceDivider.setVisibility(View.GONE);
            salesText.setTextColor(getResources().getColor(R.color.alpha_tab_color));
            popularityText.setTextColor(getResources().getColor(R.color.alpha_tab_color));
            priceText.setTextColor(getResources().getColor(R.color.alpha_tab_color));
            this.sortOrder = "desc";
            currentPage = 1;

            switch (tab) {
                case 0:
                    salesDivider.setVisibility(View.VISIBLE);
                    salesText.setTextColor(getResources().getColor(R.color.white));
                    sortField = "salesCount";
                    loadData();
                    break;

                case 1:
                    popularityDivider.setVisibility(View.VISIBLE);
                    popularityText.setTextColor(getResources().getColor(R.color.white));
                    sortField = "toSellDate";
                    loadData();
                    break;

                case 2:
                    priceDivider.setVisibility(View.VISIBLE);
                    priceText.setTextColor(getResources().getColor(R.color.white));
                    sortField = "price";
                    priceArrow.clearAnimation();
                    // There is no loadData call here. The price request is made when this rotation
                    // ends.
                    priceArrow.startAnimation(sortDescAnimation);
                    break;

                default:
                    break;
            }

        } else if (tab == 2) {
            // 价格热重复点击 需要翻转
            currentPage = 1;
            sortField = "price";
            // Example: the order goes from desc to asc, the arrow turns from -180 back to 0, and
            // its end refreshes page 1 with order=asc.
            if (sortOrder.equals("desc")) {
                sortOrder = "asc";
                priceArrow.clearAnimation();
                priceArrow.startAnimation(sortAscAnimation);
            } else {
                sortOrder = "desc";
                priceArrow.clearAnimation();
                priceArrow.startAnimation(sortDescAnimation);
            }
        }
    }

    private void applyFilter() {
        // The request runs 300 ms later on the handler, while showContent(true) starts closing the
        // filter menu. The filter values were already stored by onActivityResult or resetFilters.
        currentPage = 1;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                requestSearchList();
            }
        }, 300);
        slidingMenu.showContent(true);
    }

    private void openFilterPage(int which) {
        // The request code is 100 plus which, so brand is 101, category 102, price 103 and
        // function 104, matching onActivityResult. Each page except brand receives its previous
        // selection so it can preselect it.
        Intent toFilterPageIntent = new Intent(getApplicationContext(), LiziFragmentActivity.class);
        toFilterPageIntent.putExtra("fragment_type", which);
        if (which != 1) {
            if (which == 2) {
                toFilterPageIntent.putExtra("defIndex", cateGroupPosition);
                // The child position travels under the key "defIndey" as it stands, next to
                // defIndex for the group.
                toFilterPageIntent.putExtra("defIndey", cateChildPosition);
            } else if (which == 3) {
                toFilterPageIntent.putExtra("defIndex", priceDefIndex);
            } else if (which == 4) {
                toFilterPageIntent.putExtra("defIndex", funcDefIndex);
            }
        }
        startActivityForResult(toFilterPageIntent, 100 + which);
    }

    private void resetFilters() {
        // Only filters whose entry is visible and clickable are cleared, so values locked to a
        // single server option, or by filterMode 1 or 2, survive. The brand and category ids
        // become null, which TextUtils.isEmpty treats as unset. priceType becomes 0, not -1.
        String filterAll = getString(R.string.goods_filter_all);
        if (filterMode != 1 && brandFilterLayout.getVisibility() == View.VISIBLE && brandFilterLayout.isClickable()) {
            brandFilterText.setText(filterAll);
            brandId = null;
        }

        if (filterMode != 2 && categoryFilterLayout.getVisibility() == View.VISIBLE && categoryFilterLayout.isClickable()) {
            categoryFilterText.setText(filterAll);
            cateId = null;
            cateGroupPosition = -1;
            cateChildPosition = -1;
        }

        if (priceFilterLayout.getVisibility() == View.VISIBLE && priceFilterLayout.isClickable()) {
            priceFilterText.setText(filterAll);
            priceType = 0;
            priceDefIndex = -1;
        }

        if (funcFilterLayout.getVisibility() == View.VISIBLE && funcFilterLayout.isClickable()) {
            funcFilterText.setText(filterAll);
            funcId = "";
            funcDefIndex = -1;
        }
    }

    @Override
    public void loadData() {
        // Without a network it shows the error, hides the sort bar and clears both loading flags,
        // so a later pull can try again. Otherwise it goes straight to the request.
        if (!NetworkUtils.isNetworkAvailable()) {
            showLoadError(getString(R.string.no_available_network));
            topSelectLayout.setVisibility(View.GONE);
            isRefreshing = false;
            isLoadingMore = false;
        } else {
            requestSearchList();
        }
    }

    @Override
    public void requestSearchList() {
        // Builds the query entirely from the current fields. Each filter is sent only when it is
        // non-empty, and the page number is taken from currentPage.
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(currentPage));
        if (isSearch) {
            // The keyword goes through NetworkUtils.encodeParam before it is added.
            params.put("key", NetworkUtils.encodeParam(searchKeyword));
        }
        if (!sortField.equals("sequence")) {
            params.put("sort", sortField);
            params.put("order", sortOrder);
        }
        if (!TextUtils.isEmpty(extraCateId)) {
            params.put("cateId", extraCateId);
        } else if (!TextUtils.isEmpty(cateId)) {
            params.put("cateId", cateId);
        }

        if (!TextUtils.isEmpty(price)) {
            params.put("price", price);
        }
        if (!TextUtils.isEmpty(brandId)) {
            params.put("brandId", brandId);
        }
        if (!TextUtils.isEmpty(cateId)) {
            params.put("cateId", cateId);
        }
        // A priceType of -1 (unknown) and 0 (all) both go out as 0. Example: after the price page
        // returns id 2, priceType=2 is sent.
        params.put("priceType", String.valueOf(priceType == -1 ? 0 : priceType));
        if (!TextUtils.isEmpty(funcId)) {
            params.put("funcId", String.valueOf(funcId));
        }

        if (promotionType != 0) {
            params.put("isPromotion", String.valueOf(promotionType));
        }

        // Request code 2 is how onRequestResult routes this reply to handleSearchResponse.
        ApiClient.request("search/search", params, true, 2, this);
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        super.onRequestResult(response, requestCode);

        switch (requestCode) {
            case 2:
                if (response.isSuccess()) {
                    handleSearchResponse(response.getData());
                } else {
                    showLoadError(response.getMessage());
                }
                isRefreshing = false;
                isLoadingMore = false;
                break;

            case 3:
                if (response.isSuccess()) {
                    onAddToCartSuccess(response.getJson());
                } else {
                    showTip(response.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null response, or one without "data", leaves the list untouched. An empty page shows a
     * tip, hides the filter icon and sort bar, and still passes an empty list on, so a refresh
     * clears the rows while an append adds nothing. A non-empty page builds CategoryItem rows and
     * updates paging.
     */
    private void handleSearchResponse(JsonObjectWrapper jsonObj) {
        List<CategoryItem> list;
        if (null != jsonObj && jsonObj.has("data")) {
            SafeJsonArray jsonArray = jsonObj.optSafeArray("data");
            if (jsonArray.length() == 0) {
                showTip(getString(R.string.lz_str_default_shop_good_list_no_data));
            }
            list = new ArrayList<CategoryItem>();

            if (jsonArray.length() == 0) {
                filterIcon.setVisibility(View.INVISIBLE);
                filterIcon.setOnClickListener(null);
                // The "no result for keyword" tip is shown only for a plain keyword search with no
                // price, category, function or brand filter applied.
                if (!TextUtils.isEmpty(searchKeyword) && priceType == -1 && TextUtils.isEmpty(cateId) && TextUtils.isEmpty(funcId) && TextUtils.isEmpty(brandId)) {
                    showTip(String.format(getResources().getString(R.string.searchnoresult), searchKeyword));
                }
                topSelectLayout.setVisibility(View.GONE);
            } else {
                filterIcon.setVisibility(View.VISIBLE);
                filterIcon.setOnClickListener(this);
                // Filter options are read once per search, from the first non-empty page. Later
                // filtered queries do not narrow the menu.
                if (filterLoaded == false) {
                    applyFilterOptions(jsonObj);
                    filterLoaded = true;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JsonObjectWrapper productJson = jsonArray.getSafeJSONObject(i);
                    CategoryItem item = new CategoryItem(productJson, false);
                    list.add(item);
                }
                if (!isActivity) {
                    topSelectLayout.setVisibility(View.VISIBLE);
                }

                // 请求结果
                int pageNum = jsonObj.optInt("pageNum", 0);
                int pageIndex = currentPage;
                if (pageIndex < pageNum) {
                    currentPage++;
                    refreshListView.setScrollLoadEnabled(true);
                } else {
                    refreshListView.setScrollLoadEnabled(false);
                }
            }

            // isLoadingMore was set by onPullUpToRefresh, so the page is appended. Otherwise the
            // rows replace the list.
            if (isLoadingMore) {
                appendItems(list);
            } else {
                setItems(list);
            }
        }

    }

    /**
     * Handles the function, category, brand and price option arrays from one response. An empty
     * array hides that filter and clears its value. Exactly one option locks the filter to that
     * value and shows its name. Several options make the entry clickable and save the joined ids
     * in SharedPrefs for the filter page to read. The category part is skipped in mode 2.
     */
    private void applyFilterOptions(JsonObjectWrapper jsonObj) {
        // func filter
        String function;
        SafeJsonArray funcIds = jsonObj.optSafeArray("funcIds");
        int functionsLength = funcIds.length();
        if (functionsLength <= 0) {
            funcFilterLayout.setVisibility(View.GONE);
            funcId = "";// 清空功效
            funcDefIndex = -1;
        } else {
            funcFilterLayout.setVisibility(View.VISIBLE);
            if (functionsLength == 1) {
                function = jsonObj.optString("funcName", "");
                funcFilterText.setText(function);
                funcFilterLayout.setClickable(false);
                for (int i = 0; i < funcIds.length(); i++) {
                    funcId = String.valueOf(funcIds.get(i));
                }
            } else {
                funcFilterLayout.setClickable(true);
                // The doubled length only sizes the builder's initial capacity. The ids are joined
                // with commas, as in "3,8,12".
                StringBuilder stringBuilder = new StringBuilder(functionsLength << 1);
                int i = 0;
                while (i < functionsLength) {
                    stringBuilder.append(funcIds.optString(i));
                    if (i != functionsLength - 1) {
                        stringBuilder.append(",");
                    }
                    i++;
                }
                SharedPrefs.putString("funcIds", stringBuilder.toString());
            }
        }

        // cate filter
        if (filterMode != 2) {
            SafeJsonArray cateIds = jsonObj.optSafeArray("cateIds");
            int cateIdsLength = cateIds.length();
            if (cateIdsLength <= 0) {
                categoryFilterLayout.setVisibility(View.GONE);
                cateId = null;
                cateGroupPosition = -1;
                cateChildPosition = -1;
            } else {
                categoryFilterLayout.setVisibility(View.VISIBLE);
                if (cateIdsLength == 1) {
                    String cateName = jsonObj.optString("cateName", null);
                    if (TextUtils.isEmpty(cateName)) {
                        cateId = "";
                        categoryFilterLayout.setVisibility(View.GONE);
                    } else {
                        categoryFilterText.setText(cateName);
                        categoryFilterLayout.setClickable(false);
                        // cateIds holds nested arrays. With a single group, the first id of that
                        // group becomes cateId.
                        cateId = cateIds.optJSONArray(0).optString(0 /* firstcate */);
                    }
                } else {
                    categoryFilterLayout.setClickable(true);
                    // Groups are separated by ";" and ids within a group by ",". Example:
                    // [[1,2],[3]] is saved as "1,2;3".
                    StringBuilder stringBuilder = new StringBuilder(cateIdsLength << 1);
                    int i = 0;
                    while (i < cateIdsLength) {
                        JSONArray subcateIds = cateIds.optJSONArray(i);
                        int subLength = subcateIds.length();
                        for (int j = 0; j < subLength; j++) {
                            stringBuilder.append(subcateIds.optString(j));
                            if (j != subLength - 1) {
                                stringBuilder.append(",");
                            }
                        }
                        if (i != cateIdsLength - 1) {
                            stringBuilder.append(";");
                        }
                        i++;
                    }
                    SharedPrefs.putString("categoryIds", stringBuilder.toString());
                }
            }
        }

        // brand filter
        SafeJsonArray brandIds = jsonObj.optSafeArray("brandIds");
        int brandIdsLength = brandIds.length();
        if (brandIdsLength <= 0) {
            brandFilterLayout.setVisibility(View.GONE);
            brandId = null;
        } else {
            brandFilterLayout.setVisibility(View.VISIBLE);
            if (brandIdsLength == 1) {
                String brandName = jsonObj.optString("brandName", null);
                if (TextUtils.isEmpty(brandName)) {
                    brandId = "";
                    brandFilterLayout.setVisibility(View.GONE);
                } else {
                    // A single brand is shown through shortenTitle, so names longer than 9
                    // characters are cut.
                    brandFilterText.setText(shortenTitle(brandName));
                    brandFilterLayout.setClickable(false);
                    brandId = brandIds.optString(0);
                }
            } else {
                brandFilterLayout.setClickable(true);
                StringBuilder stringBuilder = new StringBuilder(brandIdsLength << 1);
                int i = 0;
                while (i < brandIdsLength) {
                    stringBuilder.append(brandIds.optString(i));
                    if (i != brandIdsLength - 1) {
                        stringBuilder.append(",");
                    }
                    i++;
                }
                SharedPrefs.putString("brandIds", stringBuilder.toString());
            }
        }

        // price filter
        SafeJsonArray priceTypes = jsonObj.optSafeArray("priceTypes");
        int priceTypesLength = priceTypes.length();
        if (priceTypesLength <= 0) {
            priceFilterLayout.setVisibility(View.GONE);
            priceType = -1;
        } else {
            priceFilterLayout.setVisibility(View.VISIBLE);
            if (priceTypesLength == 1) {
                priceType = priceTypes.optInt(0);
                String[] priceArr = getResources().getStringArray(R.array.sort_price_array);
                // The single price type is used directly as an index into the sort_price_array
                // resource.
                priceFilterText.setText(priceArr[priceType]);
                priceFilterLayout.setClickable(false);
                priceDefIndex = -1;
            } else {
                priceFilterLayout.setClickable(true);
                StringBuilder stringBuilder = new StringBuilder(priceTypesLength << 1);
                int i = 0;
                while (i < priceTypesLength) {
                    stringBuilder.append(priceTypes.optString(i));
                    if (i != priceTypesLength - 1) {
                        stringBuilder.append(",");
                    }
                    i++;
                }
                // Saved under "priceTypes_content", unlike the other lists, which use their array
                // name as the key.
                SharedPrefs.putString("priceTypes_content", stringBuilder.toString());
            }
        }
    }

    private void initSortAnimations() {
        // Both rotations turn about the arrow's centre in 100 ms. fillAfter keeps the final angle,
        // so the arrow stays pointing the chosen way, and this activity is the listener that
        // reloads on end.
        sortDescAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sortDescAnimation.setDuration(100);
        sortDescAnimation.setFillAfter(true);
        sortDescAnimation.setAnimationListener(this);

        sortAscAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sortAscAnimation.setDuration(100);
        sortAscAnimation.setFillAfter(true);
        sortAscAnimation.setAnimationListener(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each finished arrow rotation resets to page 1 and starts a pull refresh. This is how a
        // price sort or an order flip reaches the server, since switchSortTab does not request for
        // the price tab.
        currentPage = 1;
        refreshListView.doPullRefreshing(true, 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A result without data shows the "no filter" toast. The stored
        // values take effect only on the next request, such as the one applyFilter posts.
        if (RESULT_OK == resultCode) {
            // 如果是分类/品牌页面返回的话
            if (null != data) {
                Bundle bundle = data.getExtras();
                // 如果是品牌页面返回的话
                if (requestCode == 101) {
                    Country country = (Country) data.getSerializableExtra("brand_data");
                    if (country != null) {
                        // A null Country means the user picked "all", which clears brandId.
                        // Otherwise the id is stored and the label shows the shortened name
                        // followed by ">".
                        brandFilterText.setText(String.format("%s>", shortenTitle(country.getName())));
                        brandId = String.valueOf(country.getId());
                    } else {
                        brandId = "";
                        brandFilterText.setText(getString(R.string.goods_filter_all));
                    }
                } else if (requestCode == 102) {// 如果是分类页面返回的话
                    Country country = (Country) data.getSerializableExtra("cate_data");
                    if (country != null) {
                        // The positions come from the result extras and are sent back by
                        // openFilterPage next time, so the category page can reopen on the same
                        // row.
                        cateGroupPosition = bundle.getInt("groupPosition", -1);
                        cateChildPosition = bundle.getInt("childPosition", -1);
                        categoryFilterText.setText(String.format("%s >", country.getName()));
                        cateId = String.valueOf(country.getId());
                    } else {
                        cateId = "";
                        cateGroupPosition = -1;
                        cateChildPosition = -1;
                        categoryFilterText.setText(getString(R.string.goods_filter_all));
                    }
                } else if (requestCode == 103) {// 如果是价格页面返回的话
                    FilterItemData filterItemData = (FilterItemData) bundle.getParcelable("price_data");
                    if (filterItemData != null) {
                        // An id of 0 means all prices, and the label is set to match.
                        // priceDefIndex lets the price page preselect the row.
                        priceType = filterItemData.getId();
                        priceDefIndex = bundle.getInt("priceDefInd", -1);
                        if (priceType == 0) {
                            priceFilterText.setText(getString(R.string.goods_filter_all));
                        } else {
                            priceFilterText.setText(String.format("%s >", filterItemData.toString()));
                        }
                    } else {
                        priceFilterText.setText(getString(R.string.goods_filter_all));
                        priceType = 0;
                        priceDefIndex = -1;
                    }
                } else if (requestCode == 104) {// 如果是功效页面返回的话
                    FilterItemData filterItemData = (FilterItemData) bundle.getParcelable("func_data");
                    if (filterItemData != null) {
                        // funcDefIndex is kept for preselection, and funcId is the returned id as
                        // a string. The label shows "all" only when that string is empty.
                        funcDefIndex = bundle.getInt("funcDefInd", -1);
                        funcId = String.valueOf(filterItemData.getId());
                        if (TextUtils.isEmpty(funcId)) {
                            funcFilterText.setText(getString(R.string.goods_filter_all));
                        } else {
                            funcFilterText.setText(String.format("%s >", filterItemData.toString()));
                        }
                    } else {
                        funcFilterText.setText(getString(R.string.goods_filter_all));
                        funcId = "";// 清空功效
                        funcDefIndex = -1;
                    }
                }
            } else {
                showToast(R.string.goods_filter_none);
            }
        }
    }

    private String shortenTitle(String title) {
        // Null or empty becomes "", and anything longer than 9 characters is cut to 9 plus "...".
        // Example: "ABCDEFGHIJK" becomes "ABCDEFGHI...".
        if (TextUtils.isEmpty(title)) {
            title = "";
        } else if (title.length() > 9) {
            title = title.substring(0, 9) + "...";
        }
        return title;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isSearch = intent.getBooleanExtra("isSearch", false);
        searchKeyword = intent.getStringExtra("searchContent");
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchEditText.setText(searchKeyword);
        }
        resetFilters();
        if (filterMode != 1) {
            brandId = "";
        }
        if (filterMode != 2) {
            cateId = "";
        }
        priceType = -1;
        funcId = "";
        filterLoaded = false;
        currentPage = 1;
        refreshListView.doPullRefreshing(true, 0);
    }

    @Override
    public void buyNow(String skuId, String num, String type) {
        if (NetworkUtils.checkNetwork(true)) {
            SearchListActivity.skuId = skuId;
            showProgressDialog();
            RequestParams params = new RequestParams();
            params.put("cartId", LiziApplication.getInstance().getShopCartId());
            params.put("skuId", skuId);
            params.put("num", num);
            params.put("type", String.valueOf(type));
            ApiClient.send("cart/buy", params, 3, this);
        }
    }

    /**
     * Stores the cart id and item count that the server returns in the application. A missing
     * cartId becomes "0" and a missing cartNum becomes 0.
     */
    private void onAddToCartSuccess(JsonObjectWrapper response) {
        JsonObjectWrapper dataJson = response.optSafeObject("data");
        LiziApplication liziApp = (LiziApplication) getApplication();
        liziApp.setShopCartId(String.valueOf(dataJson.optLong("cartId", 0L)));
        liziApp.setBadgeCount(dataJson.optInt("cartNum", 0));
        showToast(R.string.add_to_car_success);
        trackAddToCart();
    }

    private void trackAddToCart() {
        // Runs only when CartManager is enabled. It reports a single item with count 1 for the
        // last skuId, whatever num was passed to buyNow.
        if (CartManager.isEnabled()) {
            CartManager.CartItem item = new CartManager.CartItem();
            item.id = skuId;
            item.count = 1;
            List<CartManager.CartItem> items = new ArrayList<CartManager.CartItem>();
            items.add(item);
            CartManager.getInstance().report(items, 2854, trackingSource);
        }
    }

    public void openGoodsDetail(String itemId) {
        // An empty id or "0" shows a toast instead of navigating. Otherwise this class's name is
        // recorded under "activity_come_from" before the detail screen opens.
        if (TextUtils.isEmpty(itemId) || "0".equals(itemId)) {
            showToast(R.string.status_f20);
        } else {
            LiziApplication.getInstance().getDataProvider().putString("activity_come_from", getClass().getName());
            Intent intent = new Intent(getApplicationContext(), GoodDetailActivity.class);
            intent.putExtra("itemId", itemId);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the platform teardown, it calls the base class cleanUp.
        cleanUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handled stays true for the back and menu cases, so those key events are consumed here
        // and not passed to the default handling.
        boolean handled = true;
        // Back goes to showContent(true) only while isMenuShowing() is true. Otherwise it goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent(true);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is routed to toggle(), the same call the filter icon makes.
            slidingMenu.toggle();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected ListView getListView() {
        // Returns the inner ListView taken from the pull-to-refresh wrapper, not the wrapper
        // itself.
        return listView;
    }

    @Override
    protected ItemAdapter<CategoryItem> createAdapter() {
        // The adapter sends add-to-cart to this activity through OnCartAddListener, and row clicks
        // go through openItemAt like onItemClick does. The create and bind callbacks are left
        // empty.
        ProductAdapter productAdapter = new ProductAdapter(this);
        productAdapter.setOnCartAddListener((OnCartAddListener) this);
        productAdapter.setViewHolderAction(new ViewHolderAction<CategoryItem>() {

            @Override
            public void onClick(ViewHolder<CategoryItem> holder, int position, View view) {
                openItemAt(position);
            }

            @Override
            public void onViewCreated(ViewHolder<CategoryItem> holder, View view, int type) {
            }

            @Override
            public void onBindViewHolder(ViewHolder<CategoryItem> holder, View view, int position) {
            }
        });
        return productAdapter;
    }

    @Override
    public void onItemClick(CategoryItem item, int position) {
        // Logs the analytics event and then opens the tapped row, with the gift header offset
        // applied.
        super.onItemClick(item, position);
        MobclickAgent.onEvent(context, "首页_搜索后列表结果页查看详情按钮");
        openItemAt(position);
    }

    @Override
    protected void onLoginRefresh() {
        super.onLoginRefresh();
        if (adapter.isDataEmpty()) {
            topSelectLayout.setVisibility(View.GONE);
        }
        if (refreshListView != null) {
            completePullDown(refreshListView);
            completePullUp(refreshListView);
        }
    }

}
