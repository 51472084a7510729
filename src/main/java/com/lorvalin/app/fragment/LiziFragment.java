/*
 * Builds a home screen inside a pull-to-refresh scroll view: an auto-scrolling banner pager, a
 * menu grid, a quick ad image, a column of picture banners and a paged list of suggested goods. On
 * the first onActivityCreated it binds JSON cached in SharedPrefs and then starts a refresh. The
 * refresh sends requests with ids 2 to 5, and onRequestResult binds each result and caches the raw
 * JSON again. Scrolling to the bottom asks for further pages of suggested goods, using the shared
 * page, hasMorePages and recItemsLoading fields. Clicks are routed by view id or by the type of
 * the view's tag to openUrlByType or openPictureBanner, which start other activities. Ads and
 * login use request codes 103, 104 and 101, and onActivityResult chains them.
 */
package com.lorvalin.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziFullAdvertisementActivity;
import com.lorvalin.app.activity.LizHomePopupAdvertisementActivity;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.SixBuyingListActivity;
import com.lorvalin.app.activity.SkuActivity;
import com.lorvalin.app.activity.WebViewActivity;
import com.lorvalin.app.adapter.HomeMenuAdapter;
import com.lorvalin.app.adapter.ViewCommonPagerAdapter;
import com.lorvalin.app.bean.AdBanner;
import com.lorvalin.app.bean.AdItem;
import com.lorvalin.app.bean.Advertisement;
import com.lorvalin.app.bean.Banner;
import com.lorvalin.app.bean.CategoryItem;
import com.lorvalin.app.bean.HomeMenuItem;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshScrollView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.viewpager.AutoScrollViewPager;
import com.lorvalin.app.views.CirclePageIndicatorView;
import com.lorvalin.app.views.MyScrollView;
import com.lorvalin.app.views.ScrollViewWithGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Acts as the click listener for every view it creates and as the callback for its own API
 * requests, so each request id and view id handled below must stay unique within this class.
 */
public class LiziFragment extends BaseFragment{

    /**
     * Pull-to-refresh wrapper whose inner MyScrollView holds the whole header. Pulling down calls
     * refreshData, and completeRefresh is called after every request result.
     */
    PullToRefreshScrollView refreshView;
    ImageView moveTopButton;
    /**
     * Passed to refreshView in onCreateView and read again on each onTop call. If it is set after
     * the view is created, only the onTop calls see the new value.
     */
    private PullToRefreshBase.OnAppBarListener appBarListener;
	public void setAppBarListener(PullToRefreshBase.OnAppBarListener appBarListener) {
		this.appBarListener = appBarListener;
	}

    private View bannerTopContainer;
    AutoScrollViewPager bannerPager;
    private ViewCommonPagerAdapter bannerAdapter;
    private CirclePageIndicatorView bannerIndicator;
    private ScrollViewWithGridView menuGrid;
    HomeMenuAdapter menuAdapter;
    private ImageView quickImage;
    private LinearLayout bannerContainer;

    private LinearLayout suggestContainer;
    View loadFooter;
    private ImageView noMoreImage;
    /**
     * Pagination state for suggested goods. page is reset to 1 by refreshData and raised by
     * loadMore before the request is sent. bindSuggestGoods sets hasMorePages by comparing
     * totalPage with page. recItemsLoading is true from sending a recItems request until its id 5
     * result arrives.
     */
    boolean hasMorePages;
    private int page;
    private boolean recItemsLoading;
    /**
     * Daemon timer that drives banner auto-scroll. It is replaced on every bindBannerData call and
     * cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Kept so that, after a login started for the lottery page returns with request code 101,
     * onActivityResult can open the same URL.
     */
    private String lotteryUrl;
    /**
     * Makes restoreCachedData run only on the first onActivityCreated of this instance.
     */
    private boolean firstLoad = true;

    /**
     * These three ads are chosen by showAdvertisements and later read by onClick and
     * onActivityResult. Each stays null if no matching ad with a disk-cached image was found.
     */
    private Advertisement quickUpAd;
    private Advertisement wholeScreenAd;
    private Advertisement homePopAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lizi, container, false);
        moveTopButton = (ImageView) rootView.findViewById(R.id.move_top);
        moveTopButton.setOnClickListener(this);
        refreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.pullToRefreshScrollView);
        refreshView.setAppBarListener(this.appBarListener);
        refreshView.setLastUpdatedLabel(DateUtil.getCurrentTime());
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(false);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
            }
        });

        MyScrollView scrollView = refreshView.getRefreshableView();
        scrollView.setId(R.id.sixty_sv);
        // All content, including the suggested goods list and its load footer, lives in this
        // single header view.
        scrollView.addView(createHeaderView());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOnBorderListener(new MyScrollView.OnBorderListener() {
			
			@Override
			public void onTop() {
				if(appBarListener != null) {
					appBarListener.onScrollTop();
				}
			}
			
			@Override
			public void onBottom() {
				// Loads the next page only when the last response reported more pages and no
				// recItems request is pending. Without the flag, repeated onBottom calls would
				// raise page several times and skip pages.
				if (hasMorePages && !recItemsLoading)
					loadMore();
			}
		});
        
        return rootView;
    }

    /**
     * Inflates the header, sizes the banner area and caches references to the views that the bind
     * methods fill later. The adapters are attached in onActivityCreated, not here.
     */
    private View createHeaderView() {
        View headView = LayoutInflater.from(activity).inflate(R.layout.layout_lizi_refresh, null);

        bannerTopContainer = headView.findViewById(R.id.banner_top_container);
        // banner height keeps a 360:226 aspect ratio of the screen width
        int height = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() * 226 / 360;
        // For a screen 1080 px wide, the height is 1080 * 226 / 360 = 678 px, using integer
        // division.
        ViewGroup.LayoutParams params = bannerTopContainer.getLayoutParams();
        params.height = height;
        bannerTopContainer.setLayoutParams(params);

        bannerPager = (AutoScrollViewPager) headView.findViewById(R.id.banner_top);
        bannerIndicator = (CirclePageIndicatorView) headView.findViewById(R.id.banner_top_indicator);
        bannerIndicator.setOnPageChangeListener(bannerPageChangeListener);
        menuGrid = (ScrollViewWithGridView) headView.findViewById(R.id.lizi_menu);
        menuGrid.setOnItemClickListener(menuItemClickListener);

        quickImage = (ImageView) headView.findViewById(R.id.banner_quick_image);
        quickImage.setOnClickListener(this);
        bannerContainer = (LinearLayout) headView.findViewById(R.id.banner_container);
        suggestContainer = (LinearLayout) headView.findViewById(R.id.suggest_container);

        loadFooter = headView.findViewById(R.id.refresh_load_footer);
        noMoreImage = (ImageView) headView.findViewById(R.id.refresh_no_more);
        return headView;
    }

    /**
     * Maps the clicked grid position to its adapter item and routes it through openUrlByType, like
     * banners and ads.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HomeMenuItem item = menuAdapter.getItem(position);
            openMenuItem(item);
        }
    };

    private ViewPager.OnPageChangeListener bannerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bannerAdapter = new ViewCommonPagerAdapter(activity);

        bannerPager.setAdapter(bannerAdapter);
        menuAdapter = new HomeMenuAdapter(activity);
        menuGrid.setAdapter(menuAdapter);
        // A malformed cache entry throws JSONException. The exception is only printed, and the
        // remaining cache keys are skipped, but the refresh below still starts because it sits
        // outside the try block.
        try {
            if (firstLoad) {
                firstLoad = false;
                restoreCachedData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Begins the initial refresh with zero delay, after any cached content has been bound.
        refreshView.startRefreshing(true, 0L);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        page = 1;
        loadData();
    }

    /**
     * Raises page before requesting. After page 1 with totalPage 3, this asks for page 2.
     */
    protected void loadMore() {
        page++;
        requestRecItems();
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (NetworkUtils.isNetworkAvailable(true)) {
            requestHomeData();
        } else {
            isLoading = false;
        }
    }

    /**
     * Sends four independent requests. Each result is bound on its own in onRequestResult under
     * ids 2 to 5, so one failed section does not block the others.
     */
    private void requestHomeData() {
        ApiClient.request("appBanner/list", null, true, 2, this);
        ApiClient.request("appMenu/list", null, true, 3, this);
        ApiClient.request("index/getSourceAdv", null, true, 4, this);
        requestRecItems();
    }

    private void requestRecItems() {
        // Set before sending, so onBottom ignores further bottom hits until the id 5 result clears
        // the flag.
        recItemsLoading = true;
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        ApiClient.request("common/recItems", params, true, 5, this);
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestId) {
        super.onRequestResult(response, requestId);
        switch (requestId) {
            case 2:
                if (response.hasError()) {
                    showErrorMessage(response.getErrorMessage());
                } else {
                    bindBannerData(response.getJsonObject());
                    SharedPrefs.putString("key_preference_app_banner", response.getJsonString());
                }
                break;
            case 3:
                if (response.hasError()) {
                    showErrorMessage(response.getErrorMessage());
                } else {
                    bindMenuData(response.getJsonObject());
                    SharedPrefs.putString("key_preference_app_menu", response.getJsonString());
                }
                break;
            case 4:
                if (response.hasError()) {
                    showErrorMessage(response.getErrorMessage());
                } else {
                    bindPictureBanner(response.getJsonObject());
                    SharedPrefs.putString("key_preference_picture_banner", response.getJsonString());
                }
                break;
            case 5:
                // Cleared before the error check, so a failed page does not block later loadMore
                // calls.
                recItemsLoading = false;
                if (response.hasError()) {
                    showErrorMessage(response.getErrorMessage());
                } else {
                    // Only page 1 clears the list and is cached, so the cache always holds the
                    // first page and later pages are appended below it.
                    if (page == 1) {
                        suggestContainer.removeAllViews();
                        SharedPrefs.putString("key_preference_single_item", response.getJsonString());
                    }
                    bindSuggestGoods(response.getJsonObject());
                }
                break;
            case 9: // Add to Shop Cart
                if (response.hasError())
                    showErrorMessage(response.getErrorMessage());
                else {
                    // Result of addToCart. The cart id and count are stored on the application
                    // object. A missing cartId becomes "0" and a missing cartNum becomes 0.
                    JsonObjectWrapper jo = response.getJsonObject().getSafeJSONObject("data");
                    LiziApplication app = (LiziApplication) activity.getApplication();
                    app.setShopCartId(String.valueOf(jo.optLong("cartId", 0L)));
                    app.setShopCartNum(jo.optInt("cartNum", 0));

                    showToast(R.string.add_to_car_success);
                }
                break;
        }

        isLoading = false;
        isLoadingMore = false;
        completeRefresh(refreshView);
    }

    /**
     * Each key is handled on its own, and an empty stored string skips that section. Ads go first
     * so that their activities can start before the rest is drawn. A JSONException propagates and
     * skips the keys after it.
     */
    private void restoreCachedData() throws JSONException {
        String localData = SharedPrefs.getString("key_preference_advertisement", "");
        if (!TextUtils.isEmpty(localData))
            showAdvertisements(localData);

        localData = SharedPrefs.getString("key_preference_app_banner", "");
        if (!TextUtils.isEmpty(localData))
            bindBannerData(new JsonObjectWrapper(localData));

        localData = SharedPrefs.getString("key_preference_app_menu", "");
        if (!TextUtils.isEmpty(localData))
            bindMenuData(new JsonObjectWrapper(localData));

        localData = SharedPrefs.getString("key_preference_picture_banner", "");
        if (!TextUtils.isEmpty(localData))
            bindPictureBanner(new JsonObjectWrapper(localData));

        localData = SharedPrefs.getString("key_preference_single_item", "");
        if (!TextUtils.isEmpty(localData))
            bindSuggestGoods(new JsonObjectWrapper(localData));
    }

    /**
     * Builds one FIT_XY ImageView per entry of "list" and tags it with its Banner, so onClick's
     * default branch can open it. The adapter's views are replaced, the pager returns to page 0
     * and the timer restarts even for zero or one banner. The indicator is attached only when
     * there is more than one banner.
     */
    private void bindBannerData(JsonObjectWrapper response) {
        List<Banner> bannerList = new ArrayList<>();
        List<View> bannerViewList = new ArrayList<>();
        SafeJsonArray list = response.getSafeJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            Banner banner = new Banner(list.getSafeJSONObject(i));
            bannerList.add(banner);
            // 填充ViewPager的数据适配器
            ImageView bannerImage = new ImageView(activity);
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            ImageLoader.displayImage(banner.getImageUrl(), bannerImage, -1);
            bannerImage.setTag(banner);
            bannerImage.setOnClickListener(this);
            bannerViewList.add(bannerImage);
        }
        bannerAdapter.setViews(bannerViewList);
        bannerPager.setCurrentItem(0);
        startBannerTimer();
        if (bannerList.size() > 1) {
            bannerIndicator.setViewPager(bannerPager);
        }
    }

    /**
     * Replaces the menu adapter's items in response order. Clicks look up items by position, so
     * the order decides which item a cell opens.
     */
    private void bindMenuData(JsonObjectWrapper response) {
        List<HomeMenuItem> menuItemList = new ArrayList<>();
        SafeJsonArray list = response.getSafeJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            HomeMenuItem banner = new HomeMenuItem(list.getSafeJSONObject(i));
            menuItemList.add(banner);
        }
        menuAdapter.setItems(menuItemList);
    }

    /**
     * Clears the container first so a refresh does not duplicate images. Each image is as wide as
     * the screen and width * 226 / 360 high, with a small bottom margin. It is tagged with its
     * AdBanner so that onClick routes it to openPictureBanner.
     */
    private void bindPictureBanner(JsonObjectWrapper response) {
        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.removeAllViews();
        SafeJsonArray list = response.getSafeJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            AdBanner item = new AdBanner(list.getSafeJSONObject(i));
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            int width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            int height = width * 226 / 360;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_small);
            image.setLayoutParams(params);
            ImageLoader.displayImage(item.getImageUrl(), image, -1);
            image.setTag(item);
            image.setOnClickListener(this);
            bannerContainer.addView(image);
        }
    }

    /**
     * Appends one row per entry of "data" without clearing. Callers clear for page 1, and
     * restoreCachedData runs only while the container is still empty. Both the row and its buy
     * button carry the CategoryItem as a tag for onClick.
     */
    private void bindSuggestGoods(JsonObjectWrapper response) {
        suggestContainer.setVisibility(View.VISIBLE);

        SafeJsonArray list = response.getSafeJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            CategoryItem item = new CategoryItem(list.getSafeJSONObject(i), true);
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_lizi_suggest_good, null);
            View holder = itemView.findViewById(R.id.suggest_good);
            holder.setTag(item);
            holder.setOnClickListener(this);

            ImageView goodImage = (ImageView) itemView.findViewById(R.id.suggest_good_image);
            ImageLoader.displayImage(item.getImageUrl(), goodImage, R.drawable.imagedefault);

            ImageView activityCodeView = (ImageView) itemView.findViewById(R.id.suggest_good_tag);
            // A tag image URL takes precedence over the numeric tag code icon.
            if (TextUtils.isEmpty(item.getTagImageUrl()))
                setActivityCodeIcon(item.getTagCode(), activityCodeView);
            else {
                activityCodeView.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(item.getTagImageUrl(), activityCodeView, R.drawable.imagedefault_small);
            }

            TextView title = (TextView) itemView.findViewById(R.id.suggest_good_title);
            title.setText(item.getTitle());

            TextView text = (TextView) itemView.findViewById(R.id.suggest_good_text);
            text.setText(item.getSubtitle());

            TextView buy = (TextView) itemView.findViewById(R.id.suggest_good_buy);
            buy.setTag(item);
            buy.setOnClickListener(this);

            TextView nalaPriceView = (TextView) itemView.findViewById(R.id.suggest_good_money);
            // Shows the price after a yen sign and a space.
            nalaPriceView.setText("\u00a5 " + item.getPrice());

            TextView oldPriceView = (TextView) itemView.findViewById(R.id.suggest_good_original_money);
            // setFlags replaces all paint flags with strike-through plus anti-aliasing, crossing
            // out the original price.
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            oldPriceView.setText(item.getOriginalPriceText());

            TextView count = (TextView) itemView.findViewById(R.id.suggest_good_seller_count);
            count.setText(String.format(getString(R.string.had_sell), "" + item.getSoldCount()));

            suggestContainer.addView(itemView);
        }

        // With totalPage 3 and page 1 this is true and the footer animates. With page 3, or when
        // totalPage is missing and defaults to 0, it is false and the no-more image shows.
        hasMorePages = response.optInt("totalPage", 0) > page;
        if (hasMorePages) {
            noMoreImage.setVisibility(View.GONE);
            loadFooter.setVisibility(View.VISIBLE);
            AnimationDrawable loadDrawable = (AnimationDrawable)
                    ((ImageView) loadFooter.findViewById(R.id.pull_to_load_footer_progressbar)).getBackground();
            loadDrawable.start();
        } else {
            loadFooter.setVisibility(View.GONE);
            noMoreImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the view for code 0 and for any unlisted code. Codes 1 to 4 and 25 show their own
     * drawables, while 26 shows the code 3 drawable and 27 the code 4 drawable.
     */
    private void setActivityCodeIcon(int activityCode, ImageView codeView) {
        switch (activityCode) {
            case 0:
                codeView.setVisibility(View.GONE);
                break;
            case 1:
                codeView.setVisibility(View.VISIBLE);
                codeView.setImageResource(R.drawable.img_activity_code_1);
                break;
            case 2:
                codeView.setVisibility(View.VISIBLE);
                codeView.setImageResource(R.drawable.img_activity_code_2);
                break;
            case 3:
                codeView.setVisibility(View.VISIBLE);
                codeView.setImageResource(R.drawable.img_activity_code_3);
                break;
            case 4:
                codeView.setVisibility(View.VISIBLE);
                codeView.setImageResource(R.drawable.img_activity_code_4);
                break;
            case 25:
                codeView.setVisibility(View.VISIBLE);
                codeView.setImageResource(R.drawable.img_activity_code_25);
                break;
            case 26:
                codeView.setVisibility(View.VISIBLE);
                codeView.setImageResource(R.drawable.img_activity_code_3);
                break;
            case 27:
                codeView.setVisibility(View.VISIBLE);
                codeView.setImageResource(R.drawable.img_activity_code_4);
                break;
            default:
                codeView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Parses the cached ad array and picks, for each of three types, the first ad whose image is
     * already on disk. The quick ad is shown in the header. A whole-screen ad opens its activity
     * with code 103. A home popup is accepted at most once per UTC day, and is deferred to
     * onActivityResult while a whole-screen ad is showing.
     */
    private void showAdvertisements(String response) throws JSONException {
        SafeJsonArray list = new SafeJsonArray(response);
        Advertisement quickItem = findAdByType("quickUp", list);
        if (quickItem != null) {
            quickImage.setVisibility(View.VISIBLE);
            quickUpAd = quickItem;
            ImageLoader.displayImage(quickItem.getImageUrl(), quickImage, -1);
        }
        Advertisement screenItem = findAdByType("wholeScreen", list);
        if (screenItem != null) {
            wholeScreenAd = screenItem;
            startActivityForResult(new Intent(activity, LiziFullAdvertisementActivity.class), 103);
        }
        Advertisement popupItem = findAdByType("homePop", list);
        if (popupItem != null) {
            // days since epoch, so the popup shows at most once a day
            long time = System.currentTimeMillis() / 86400000L;
            // Two launches within the same UTC day give the same quotient, so only the first of
            // them passes. The new day is stored before the popup launches, so a deferred popup
            // still uses up that day.
            if (time > LiziApplication.getInstance().getPreferences().getLong("key_preference_advertisement_home_popup_time", 0L)) {
                LiziApplication.getInstance().getPreferences()
                        .edit().putLong("key_preference_advertisement_home_popup_time", time).commit();
                homePopAd = popupItem;
                // homePopAd is kept even when not launched here, so onActivityResult can start it
                // once the full-screen activity (103) returns.
                if (wholeScreenAd == null)
                    startActivityForResult(new Intent(activity, LizHomePopupAdvertisementActivity.class), 104);
            }
        }
    }

    /**
     * Returns the first entry with a non-empty image URL whose file already exists in the image
     * loader's disk cache and whose type matches. Ads with images not yet downloaded are passed
     * over, and null comes back when none qualify.
     */
    private Advertisement findAdByType(String type, SafeJsonArray data) {
        Advertisement item;
        for (int i = 0; i < data.length(); i++) {
            item = new Advertisement(data.getSafeJSONObject(i));
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                File image = ImageLoader.getInstance().getDiskCache().get(item.getImageUrl());
                if (image.exists() && TextUtils.equals(type, item.getAdType()))
                    return item;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.move_top:
            	refreshView.getRefreshableView().scrollTo(0, 0);
                break;
            case R.id.suggest_good:
                if (v.getTag() instanceof CategoryItem) {
                    CategoryItem item = (CategoryItem) v.getTag();
                    MobclickAgent.onEvent(activity, "首页_单品推荐");
                    Intent intent = new Intent(activity, GoodDetailActivity.class);
                    intent.putExtra("itemId", item.getItemId());
                    startActivity(intent);
                }
                break;
            case R.id.suggest_good_buy: // Add to Shop Cart
                if (v.getTag() instanceof CategoryItem) {
                    MobclickAgent.onEvent(activity, "首页_精选商品加购点击");
                    CategoryItem item = (CategoryItem) v.getTag();
                    // Without a saved token the user is sent to login, and nothing is added to the
                    // cart.
                    if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        showToast(R.string.please_login);
                    } else
                        openSuggestGood(item);
                }
                break;
            case R.id.banner_quick_image:
                // quickUpAd stays null when no cached quickUp ad qualified.
                if (quickUpAd != null)
                    openAd(quickUpAd);
                break;
            default:
                Object tag = v.getTag();
                if (tag instanceof Banner) {
                    Banner item = (Banner) tag;
                    MobclickAgent.onEvent(activity, "首页_轮播图点击");
                    openBanner(item);
                } else if (tag instanceof Advertisement) {
                    Advertisement item = (Advertisement) tag;
                    MobclickAgent.onEvent(activity, "首页_通栏广告点击");
                    openAd(item);
                } else if (tag instanceof AdItem) {
                    openAdItem((AdItem) tag);
                } else if (tag instanceof AdBanner) {
                    AdBanner item = (AdBanner) tag;
                    MobclickAgent.onEvent(activity, "首页_资源广告位点击");
                    openPictureBanner(item);
                }
        }
    }

    private void openAdItem(AdItem adItem) {
        openUrlByType(adItem.getUrlType(), adItem.getBusinessId(), adItem.getTitle());
    }

    private void openAd(Advertisement ad) {
        openUrlByType(ad.getUrlType(), ad.getBusinessId(), ad.getTitle());
    }

    private void openBanner(Banner item) {
        openUrlByType(item.getUrlType(), item.getBusinessId(), item.getTitle());
    }

    private void openMenuItem(HomeMenuItem item) {
        openUrlByType(item.getUrlType(), item.getBusinessId(), item.getTitle());
    }

    /**
     * Builds an intent for the link type. Any unlisted urlType leaves the intent null, and nothing
     * is started. urlType must not be null, because equals is called on it directly.
     */
    public void openUrlByType(String urlType, String businessId, String defaultTitle) {
        Intent intent = null;
        if (urlType.equals("WAP_PAGE") || urlType.equals("WAP")) {
            // For lottery links login is required. The URL is kept in lotteryUrl so that a
            // successful login (request 101) can open it, and this page uses load_type 1 while
            // other web pages use 2.
            if (businessId.contains("lotteryActivity")) {
                MobclickAgent.onEvent(activity, "首页_每日福利点击");
                lotteryUrl = businessId;
                LiziApplication app = (LiziApplication) activity.getApplication();
                // A missing account or a missing token is enough to require login.
                if (app.getUserAccount() == null || app.getSavedToken() == null) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("is_need_result", true);
                    loginIntent.putExtra("load_type", 2);
                    startActivityForResult(loginIntent, 101);
                    showToast(R.string.please_login);
                    return;
                } else {
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("name", activity.getResources().getString(R.string.meirifuli));
                    intent.putExtra("load_type", 1);
                    intent.putExtra("url", lotteryUrl);
                }
            } else {
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("name", defaultTitle);
                intent.putExtra("load_type", 2);
                intent.putExtra("url", businessId);
            }
        } else if (urlType.equals("ITEM_ID")) {
            intent = new Intent(activity, GoodDetailActivity.class);
            intent.putExtra("itemId", businessId);
        }else if (urlType.equals("BRAND_ID")) {// 跳转到品牌
            intent = new Intent(activity, SearchListActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing SearchListActivity in the task is brought
            // forward with activities above it cleared, and it receives the intent in onNewIntent
            // instead of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("content", defaultTitle);
            intent.putExtra("brandId", businessId);
        } else if (urlType.equals("CATEGORY_ID")) {// 跳转到分类
            intent = new Intent(activity, SearchListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("content", defaultTitle);
            intent.putExtra("cateId", businessId);
            intent.putExtra("isFliter", true);
        } else if (urlType.equals("STORE_ID")) {
            intent = new Intent(activity, ShopActivity.class);
            intent.putExtra("shopIdStr", businessId);
        } else if (urlType.equals("SIXTYS")){
        	MobclickAgent.onEvent(activity, "首页_闪购汇总点击");
            intent = new Intent(activity, SixBuyingListActivity.class);
        } else if (urlType.equals("DISCOUNT")) {				// 限时折扣
            intent = new Intent(activity, SearchListActivity.class);
            intent.putExtra("isSearch", false);
            intent.putExtra("content", getString(R.string.timedisaccount));	// 搜索名称
            intent.putExtra("isPromotion", 1);	// 搜索类型
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // The intent is null when no link type matched.
        if (intent != null)
            startActivity(intent);
    }
    
    /**
     * 图片广告识别
     * @param item  AdBanner
     */
    public void openPictureBanner(AdBanner item) {
    	Intent intent = new Intent();
        // Link types 0 to 4 map to web page, item, brand, category and shop. Any other value
        // is ignored.
        if (item.getLinkType() == 0) {
            intent.setClass(activity, WebViewActivity.class);
            intent.putExtra("name", item.getTitle());
            intent.putExtra("load_type", 2);
            intent.putExtra("url", item.getUrl());
        } else if (item.getLinkType() == 1) {
            // Only the item link type records the calling activity's class name in the
            // application's data provider before the detail page opens.
            LiziApplication.getInstance().getDataProvider().put("activity_come_from", activity.getClass().getName());
            intent.setClass(activity, GoodDetailActivity.class);
            intent.putExtra("itemId", item.getTargetId());
        } else if (item.getLinkType() == 2) {
            intent.setClass(activity, SearchListActivity.class);
            intent.putExtra("brandId", item.getTargetId());
            intent.putExtra("content", item.getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (item.getLinkType() == 3) {
            intent.setClass(activity, SearchListActivity.class);
            intent.putExtra("cateId", item.getTargetId());
            intent.putExtra("content", item.getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (item.getLinkType() == 4) {
            intent.setClass(activity, ShopActivity.class);
            intent.putExtra("shopIdStr", item.getTargetId());
        } else {
            return;
        }
        // Started through the host activity rather than the fragment, so no result comes back to
        // this fragment.
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            if (homePopAd != null)
                startActivityForResult(new Intent(activity, LizHomePopupAdvertisementActivity.class), 104);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Intent webIntent = new Intent(activity, WebViewActivity.class);
                webIntent.putExtra("name", activity.getResources().getString(R.string.meirifuli));
                webIntent.putExtra("load_type", 1);
                webIntent.putExtra("url", lotteryUrl);
                startActivity(webIntent);
            } else if (requestCode == 103 && wholeScreenAd != null)
                openAd(wholeScreenAd);
            else if (requestCode == 104 && homePopAd != null)
                openAd(homePopAd);
        }
    }

    /**
     * An item with at most one SKU is added directly with quantity 1. Otherwise SkuActivity opens
     * with an empty skuId so the user can choose one.
     */
    private void openSuggestGood(CategoryItem item) {
        int skuCount = item.getSkuCount();	// SKU 数量
        long skuId = item.getSkuId();
        int actvitiyCode = item.getActivityCode();
        if (skuCount <= 1) {
            addToCart(skuId, 1, actvitiyCode);
        } else {
            Intent skuIntent = new Intent(activity, SkuActivity.class);
            skuIntent.putExtra("itemId", item.getItemId());
            skuIntent.putExtra("skuId", "");
            skuIntent.putExtra("nalaPrice", item.getPrice());
            skuIntent.putExtra("activityCode", actvitiyCode);
            skuIntent.putExtra("isCanBuy", item.isCanBuy());
            skuIntent.putExtra("oldPrice", item.getOldPrice());
            startActivity(skuIntent);
        }
    }

    /**
     * Offline, nothing is sent and no dialog is shown. The result comes back as request id 9,
     * which updates the application's cart id and count.
     */
    public void addToCart(long skuId, int num, int activityCode) {
        if (NetworkUtils.isNetworkAvailable(true)) {
            showLoadingDialog();
            RequestParams params = new RequestParams();
            // Sends the cart id kept by the application, as set by earlier id 9 results.
            params.put("cartId", LiziApplication.getInstance().getShopCartId());
            params.put("skuId", "" + skuId);
            params.put("num", "" + num);
            params.put("type", "" + activityCode);
            ApiClient.post("cart/buy", params, 9, this);
        }
    }

    /**
     * Cancels any previous timer so only one auto-scroll task runs. The first scroll happens after
     * 5 seconds, then every 5 seconds.
     */
    final void startBannerTimer() {
        if (timer != null)
            timer.cancel();
        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        timer = new Timer(true);
        TimerTask task = new AutoScrollTask();
        timer.schedule(task, 5000L, 5000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further auto-scroll runs after the fragment is destroyed.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Runs on the timer's background thread. It posts to the pager so that scrollToNext runs on
     * the UI thread.
     */
    class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            bannerPager.post(new Runnable() {
                @Override
                public void run() {
                    if (bannerPager != null)
                        bannerPager.scrollToNext(true);
                }
            });
        }
    }
}
