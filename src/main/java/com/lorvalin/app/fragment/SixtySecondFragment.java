/*
 * Shows a flash-sale home tab: a header with a pager of sale goods and a countdown, a menu grid,
 * advert slots, a picture strip, and a paged list of recommended goods, all inside a
 * pull-to-refresh scroll view. refreshData posts the load tasks on the inherited handler; their
 * answers return through onResponse, keyed by request type, and the apply methods parse them,
 * update the views and cache the raw JSON in SharedPrefs. Buying runs from onItemBuy or the cart
 * button, through the SKU picker or addToCart, to response types 7 and 9. The fields currentGoods,
 * clickedView and clickedCartImage carry the tapped item until its answer arrives. The flags page,
 * hasMore, firstLoad and needRefresh link the refresh, paging and error-toast behaviour.
 */
package com.lorvalin.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.BrandListActivity;
import com.lorvalin.app.activity.GoodsDetailActivity;
import com.lorvalin.app.activity.LizHomePopupAdvertisementActivity;
import com.lorvalin.app.activity.LiziFullAdvertisementActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.SearchActivity;
import com.lorvalin.app.activity.SixtySuccessActivity;
import com.lorvalin.app.activity.SkuActivity;
import com.lorvalin.app.activity.WebViewActivity;
import com.lorvalin.app.adapter.MenuGridAdapter;
import com.lorvalin.app.adapter.sixtySecondGoodsAdapter;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.AdItem;
import com.lorvalin.app.bean.Banner;
import com.lorvalin.app.bean.HomeMenuItem;
import com.lorvalin.app.listener.ItemActionListener;
import com.lorvalin.app.listener.SixtyItemClickListener;
import com.lorvalin.app.mode.PicItem;
import com.lorvalin.app.mode.ProductItem;
import com.lorvalin.app.mode.SixtyItem;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshScrollView;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.CartItem;
import com.lorvalin.app.util.CartService;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ScreenUtils;
import com.lorvalin.app.viewpager.AutoScrollViewPager;
import com.lorvalin.app.views.CirclePageIndicatorView;
import com.lorvalin.app.views.IndentSpan;
import com.lorvalin.app.views.LiziScrollViewWithGridView;
import com.lorvalin.app.views.MyScrollView;
import com.lorvalin.app.views.VerificationDialog;
import com.lorvalin.widgets.dialog.TextActionDialog;
import com.umeng.analytics.MobclickAgent;
import com.lorvalin.barcode.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the sale pager's page listener, the long-click handler for goods names, and the
 * item-action and sixty-item listener that the goods adapter calls back into. onClick comes from
 * the base class and is overridden below.
 */
public class SixtySecondFragment extends LiziViewpagerBaseFragment implements ViewPager.OnPageChangeListener, View.OnLongClickListener, ItemActionListener, SixtyItemClickListener {
    /**
     * Sent to the success screen as the rob-type extra; it is not used as a request code here.
     */
    private static final int REQUEST_CILCK_POSITION = 111;
    private LinearLayout goodsContainer;
    private MyScrollView scrollView;

    private AutoScrollViewPager bannerPager;
    private LiziScrollViewWithGridView menuGrid = null;
    private RelativeLayout upArrow = null, downArrow = null, quickUpLayout;
    private ImageView upAdvert = null, downAdvert = null, quickUpImage;
    /**
     * These adverts are kept after parsing so later clicks and activity results can open them: the
     * two header slots, the quick-up button, the full-screen advert and the once-a-day home popup.
     */
    private AdItem topLeftAdvert, topRightAdvert, quickUpAdvert, wholeScreenAdvert, homePopAdvert;

    private LinearLayout picContainer;

    private SoundPool soundPool;
    private int soundId;
    private VerificationDialog buyDialog;
    /**
     * Holds the sale goods shown in the header pager. applySeckillGoods clears and refills this
     * same list before building a new adapter over it.
     */
    private ArrayList goodsList = new ArrayList();
    private sixtySecondGoodsAdapter goodsAdapter;
    List menuList = null;
    private MenuGridAdapter menuAdapter = null;

    private CirclePageIndicatorView pageIndicator;
    private ImageView endImage;

    /**
     * The item, buy button and thumbnail are captured when the user taps buy or add-to-cart. The
     * server answer arrives later in onResponse and must know which item and views to update.
     */
    SixtyItem currentGoods;
    TextView countdownText;

    private ImageView loadingAnimImage = null;
    private ImageView clickedView, clickedCartImage;

    LinearLayout animLayer;
    View loadingView;

    PullToRefreshScrollView refreshView;

    /**
     * Read from the response's time field. The countdown label shows it divided by 1000, and the
     * value is also passed to the SKU picker.
     */
    long endTime = 0;
    long serverTime = 0;

    /**
     * The jump URL is saved before a login detour so onActivityResult can open it once request 101
     * succeeds.
     */
    String lotteryUrl = "";

    /**
     * needRefresh is true while a user-driven refresh runs. It suppresses the loading dialog and
     * is cleared by stopRefreshing.
     */
    boolean needRefresh = false;
    boolean buying = false;
    /**
     * page is the next goods page to request. hasMore says whether another page exists;
     * onGoodsPageLoaded updates both.
     */
    int page = 1;
    /**
     * Tracks whether this tab is on screen. It is set from the visibility hint, from the main
     * activity's current tab in onResume, to false in onStop, or directly through setVisible.
     */
    Boolean visible = true;
    boolean hasMore = false;
    /**
     * Network-failure toasts appear only while firstLoad is true. Every handled data response sets
     * it false, and every manual refresh sets it true again.
     */
    boolean firstLoad = true;
    int counter = 0;

    /**
     * Preference key under which the last non-empty sale-goods response is stored.
     */
    private String cacheKey = "six_data_key";

    /**
     * Each task is bound to this fragment and runs on the inherited handler. refreshData,
     * initView, refreshIfNeeded and the error retries in onResponse post them.
     */
    Runnable topBannerTask = new TopBannerTask(this);
    Runnable menuTask = new MenuTask(this);
    Runnable picTask = new PicTask(this);
    Runnable initialTask = new InitialTask(this);
    Runnable popupTask = new PopupTask(this);
    Runnable goodsTask = new GoodsTask(this);
    Runnable countdownTask = new CountdownTask(this);
    Runnable cartRefreshTask = new CartRefreshTask(this);
    Runnable seckillTask = new SeckillTask(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout parameters are not resolved against the
        // container.
        View contentView = inflater.inflate(R.layout.fragment_sixty_sceond, null);
        initView(contentView);
        return contentView;
    }

    /**
     * Wires the header, the pull-to-refresh and scroll listeners, prepares the buy dialog and cart
     * sound, then starts the first load. It must finish finding views before the load begins,
     * because the apply methods write into the views found here.
     */
    public void initView(View contentView) {
        contentView.findViewById(R.id.ibtn_qrcode).setOnClickListener(this);
        contentView.findViewById(R.id.btn_search).setOnClickListener(this);
        refreshView = (PullToRefreshScrollView) contentView.findViewById(R.id.scrollview);
        refreshView.setLastUpdatedLabel(DateUtil.getCurrentTime());
        // Only pull-down is used; the next goods page is not triggered by the refresh view.
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(false);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down resets paging to page 1 and marks the refresh as user-driven, so no
                // loading dialog covers the pulled header.
                needRefresh = true;
                firstLoad = true;
                page = 1;
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {}
        });
        // The header is the scroll view's only child and contains the goods container, so banners
        // and goods scroll as one.
        scrollView = refreshView.getRefreshableView();
        scrollView.setId(R.id.inner_scrollview);
        scrollView.addView(createHeaderView());
        scrollView.setVerticalScrollBarEnabled(false);
        // The back-to-top button is hidden at the top edge and shown as soon as the view leaves
        // it. Bottom-edge events are ignored.
        scrollView.setOnBorderListener(new MyScrollView.OnBorderListener() {
            @Override
            public void onTop() {
                contentView.findViewById(R.id.btn_back_top).setVisibility(View.GONE);
            }

            @Override
            public void onBottom() {

            }

            @Override
            public void onNotBottom() {

            }

            @Override
            public void onNotTop() {
                contentView.findViewById(R.id.btn_back_top).setVisibility(View.VISIBLE);
            }
        });

        // Created once here and reused by showBuyError for every failed purchase.
        buyDialog = new VerificationDialog(activity);

        // Plays one stream at a time on the system stream. The loaded soundId is kept, and
        // onDestroyView releases the pool.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);
        soundId = soundPool.load(activity, R.raw.cart, 1);

        endImage = (ImageView) contentView.findViewById(R.id.iv_nomore);
        loadingView = contentView.findViewById(R.id.loading_view);

        contentView.findViewById(R.id.btn_back_top).setOnClickListener(this);
        // initialTask is posted after the data tasks and removed first, so repeated calls never
        // queue it twice.
        page = 1;
        refreshData();
        handler.removeCallbacks(initialTask);
        handler.post(initialTask);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        needRefresh = true;
        firstLoad = true;
        page = 1;
        refreshData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visible = true;
        } else {
            visible = false;
        }

    }

    /**
     * Builds the header that holds the countdown, the sale pager and indicator, the advert slots,
     * the quick-up button, the picture strip, the menu grid and the goods container that showGoods
     * fills.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.view_60seond_header, null);
        countdownText = (TextView) headerView.findViewById(R.id.tv_countdown);
        bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager);
        bannerPager.setOnPageChangeListener(this);
        pageIndicator = (CirclePageIndicatorView) headerView.findViewById(R.id.indicator);
        // The picture strip stays empty until applyTopPics receives a non-empty data array.
        picContainer = (LinearLayout) headerView.findViewById(R.id.banner_view);

        loadingAnimImage = (ImageView) headerView.findViewById(R.id.iv_load_pic);

        upArrow = (RelativeLayout) headerView.findViewById(R.id.ll_menu);
        downArrow = (RelativeLayout) headerView.findViewById(R.id.ll_topdown);
        upAdvert = (ImageView) headerView.findViewById(R.id.iv_up_advert);
        downAdvert = (ImageView) headerView.findViewById(R.id.iv_down_advert);
        upArrow.setOnClickListener(this);
        downArrow.setOnClickListener(this);
        quickUpLayout = (RelativeLayout) headerView.findViewById(R.id.quick_up_layout);
        quickUpImage = (ImageView) headerView.findViewById(R.id.quick_up_img);
        quickUpLayout.setOnClickListener(this);

        goodsContainer = (LinearLayout) headerView.findViewById(R.id.goods_view_container);
        topBannerLayout = (LinearLayout) headerView.findViewById(R.id.ll_top1);
        topBannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager2);
        topBannerIndicator = (LinearLayout) headerView.findViewById(R.id.ll_top2);
        menuGrid = (LiziScrollViewWithGridView) headerView.findViewById(R.id.gv_menu);
        // Starts empty. applyMenus later fills the adapter and shows or hides the grid.
        menuAdapter = new MenuGridAdapter(activity, new ArrayList<>());
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // menuList is null until the first menu response parses. The position check guards
                // taps on rows the list does not cover.
                if(menuList != null && position < menuList.size()){
                    HomeMenuItem menu = (HomeMenuItem) menuList.get(position);
                    String bType = menu.getJumpType();
                    Intent intent = null;
                    // Dispatches on the jump type the same way openAdvert does. WAP links open the
                    // web view, lottery links first require a logged-in user, and id types open
                    // goods, brand, category or shop screens. For example, jump type STORE_ID with
                    // value 88 opens ShopActivity with shopIdStr 88. Unknown types leave intent
                    // null, so nothing opens.
                    if (bType.equals("WAP_PAGE") || bType.equals("WAP")){
                        if(menu.getJumpValue().contains("lotteryActivity")){
                            lotteryUrl = menu.getJumpValue();
                            LiziApplication app = (LiziApplication) activity.getApplication();
                            // Both username and token must be present. Otherwise login starts with
                            // request code 101, and onActivityResult opens the saved lotteryUrl
                            // when it returns RESULT_OK.
                            if(app.getUsername() != null && app.getUserToken() != null){
                                openLotteryPage(lotteryUrl);
                            }else{
                                gotoLogin(101);
                            }
                        }else{
                            intent = new Intent(activity,WebViewActivity.class);
                            intent.putExtra("name", menu.getName());
                            intent.putExtra("load_type", 0);
                            intent.putExtra("url", menu.getJumpValue());
                        }
                    }else if(bType.equals("ITEM_ID")){
                        intent = new Intent(activity,GoodsDetailActivity.class);
                        intent.putExtra("itemId", menu.getJumpValue());
                    }else if(bType.equals("BRAND_ID")){
                        intent = new Intent(activity,BrandListActivity.class);
                        // Clear-top plus single-top reuses an existing list screen in the task
                        // instead of stacking another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("content", menu.getName());
                        intent.putExtra("brandId", menu.getJumpValue());
                    }else if(bType.equals("CATEGORY_ID")){
                        intent = new Intent(activity,BrandListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("content", menu.getName());
                        intent.putExtra("cateId",menu.getJumpValue());
                        intent.putExtra("isFliter", true);
                    }else if(bType.equals("STORE_ID")){
                        intent = new Intent(activity,ShopActivity.class);
                        intent.putExtra("shopIdStr", menu.getJumpValue());
                    }
                    // Lottery links and unknown types reach this point with intent still null.
                    if(intent!=null)
                        startActivity(intent);
                }
            }
        });

        return headerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is restored only when the main activity reports tab 0 as current.
        if (((MainActivity) getActivity()).getCurrentTab() == 0) {
            visible = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The loading dialog is skipped for pull-to-refresh because the refresh header is already
        // showing.
        if (!needRefresh) {
            showLoading();
        }
        serverTime = 0;
        handler.removeCallbacks(seckillTask);
        handler.removeCallbacks(picTask);
        handler.removeCallbacks(popupTask);
        handler.removeCallbacks(goodsTask);
        handler.removeCallbacks(menuTask);
        handler.removeCallbacks(topBannerTask);

        handler.post(seckillTask);
        handler.post(picTask);
        handler.post(popupTask);
        handler.post(goodsTask);
        handler.post(menuTask);
        handler.post(topBannerTask);
    }

    /**
     * Parses the list array into banners, hands them to setTopBanners, then caches the raw text. A
     * parse error skips the remaining steps silently, so the previously cached text stays.
     */
    public void applyBanners(String content) {
        try {
            ApiJsonObject json = new ApiJsonObject(content);
            List<Banner> banners = new ArrayList<Banner>();
            ApiJsonArray array = json.getJsonArray("list");
            for (int i=0;i<array.length();i++) {
                banners.add(new Banner(array.getJsonObject(i)));
            }
            setTopBanners(banners);
            SharedPrefs.putString("key_preference_app_banner", content);
        } catch (Exception e) {
        }
    }

    /**
     * menuList is replaced before the entries are parsed. Only a non-empty result is cached and
     * makes the grid visible; an empty list hides the grid. Parse errors are swallowed.
     */
    public void applyMenus(String content) {
        try {
            ApiJsonObject json = new ApiJsonObject(content);
            menuList = new ArrayList<HomeMenuItem>();
            ApiJsonArray array = json.getJsonArray("list");
            for (int i=0;i< array.length();i++) {
                menuList.add(new HomeMenuItem(array.getJsonObject(i)));
            }
            menuAdapter.setData(menuList);
            if (menuList.size() > 0) {
                menuGrid.setVisibility(View.VISIBLE);
                SharedPrefs.putString("key_preference_app_menu", content);
            } else {
                menuGrid.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    // 请求广告数据返回值处理
    public void applyAdverts(String content) {
        // Fills the two header advert slots by position. APPMENU_UP goes to the upper image and
        // topLeftAdvert; APPMENU_DOWN goes to the lower image and topRightAdvert. If several
        // entries share a position, the last one wins. The raw response is cached only when the
        // list is non-empty.
        try {
            ApiJsonObject json = new ApiJsonObject(content);
            List<AdItem> adItems = new ArrayList<AdItem>();
            ApiJsonArray array = json.getJsonArray("list");
            for (int i=0;i<array.length();i++) {
                adItems.add(new AdItem(array.getJsonObject(i)));
            }

            if (adItems.size() > 0) {
                for (int i=0;i<adItems.size();i++) {
                    if (adItems.get(i).getPosition().equals("APPMENU_DOWN")) {
                        String url = adItems.get(i).getImageUrl();
                        ImageLoader.display(url, downAdvert, -1);
                        topRightAdvert = adItems.get(i);
                    } else if (adItems.get(i).getPosition().equals("APPMENU_UP")) {
                        String url = adItems.get(i).getImageUrl();
                        ImageLoader.display(url, upAdvert, -1);
                        topLeftAdvert = adItems.get(i);
                    }
                }

                SharedPrefs.putString("key_preference_app_advertisement", content);
            }
        } catch (Exception e) {
        }
    }

    // 处理弹窗返回
    public void applyPopupAdverts(String str) {
        // Reads three advert kinds from the model array, each only if its image is already on
        // disk. The full-screen advert launches with request 103. The home popup shows at most
        // once per day, and if a full-screen advert is also pending, it waits until
        // onActivityResult handles 103.
        try {
            ApiJsonObject json = new ApiJsonObject(str);
            ApiJsonArray array = json.getJsonArray("model");
            AdItem item = findAdvertByType("quickUp", array);
            if (item != null) {
                quickUpLayout.setVisibility(View.VISIBLE);
                quickUpAdvert = item;
                ImageLoader.display(item.getImageUrl(), quickUpImage, -1);
            }
            item = findAdvertByType("wholeScreen", array);
            if (item != null) {
                wholeScreenAdvert = item;
                startActivityForResult(
                        new Intent(activity, LiziFullAdvertisementActivity.class),
                        103);
            }
            item = findAdvertByType("homePop", array);
            if (item != null) {
                // Dividing by 86,400,000 ms, one day, gives whole days since the epoch:
                // 1,700,000,000,000 ms gives day 19,675. The popup qualifies only when today's
                // number is greater than the stored one; a missing preference reads as 0.
                long time = System.currentTimeMillis() / 86400000;
                long oldTime = LiziApplication
                        .getInstance()
                        .getPreferences()
                        .getLong(
                                "key_preference_advertisement_home_popup_time",
                                0);
                if (time > oldTime) {
                    // The day is stored before the popup opens, so it counts as shown even when it
                    // is deferred behind a full-screen advert.
                    LiziApplication.getInstance().getPreferences().edit()
                            .putLong("key_preference_advertisement_home_popup_time", time)
                            .commit();
                    homePopAdvert = item;
                    if (wholeScreenAdvert == null) {
                        startActivityForResult(new Intent(activity, LizHomePopupAdvertisementActivity.class),104);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 只取图片已缓存且位置类型与type一致的广告
    private AdItem findAdvertByType(String type, ApiJsonArray array) {
        // Returns the first entry whose position equals type, whose image URL is non-empty and
        // whose image is already in the disk cache. Returns null when none qualifies, so entries
        // with uncached images are skipped on this pass.
        for (int i=0; i< array.length(); i++) {
            AdItem adItem = new AdItem(array.getJsonObject(i));
            if (!TextUtils.isEmpty(adItem.getImageUrl())
                    && ImageLoader.getInstance().getDiskCache().get(adItem.getImageUrl()).exists()
                    && TextUtils.equals(type, adItem.getPosition())) {
                return adItem;
            }
        }
        return null;
    }

    /**
     * Parses data.info into goodsList, skipping entries that fail to build. Then it rebinds the
     * header pager to a fresh non-looping adapter whose buy and click callbacks come back to this
     * fragment. The countdown label and timer are reset even when the list is empty.
     */
    public void applySeckillGoods(String str) {
        try {
            ApiJsonObject json = new ApiJsonObject(str).getJsonObject("data");
            ApiJsonArray array = json.getJsonArray("info");
            goodsList.clear();
            for (int i=0; i< array.length(); i++) {
                try {
                    goodsList.add(new SixtyItem(array.getJsonObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (goodsList.size() > 0) {
                serverTime = ((SixtyItem) goodsList.get(0)).getSkuId();
                goodsAdapter = new sixtySecondGoodsAdapter(activity, goodsList)
                        .setInfiniteLoop(false);
                goodsAdapter.setListener(SixtySecondFragment.this);
                bannerPager.setAdapter(goodsAdapter);
                pageIndicator.setViewPager(bannerPager);
                bannerPager.setCurrentItem(0);
                for (int i = 0;i < goodsList.size();i++) {
                    ImageView circle = new ImageView(activity);
                    if(i ==0){
                        circle.setImageResource(R.drawable.icon_60_01);
                    }else{
                        circle.setImageResource(R.drawable.icon_60_02);
                    }
                    circle.setPadding(10, 0, 10, 0);
                }
                // Only a non-empty result is cached under cacheKey.
                SharedPrefs.putString(cacheKey, str);
            }

            // A missing time field gives 0. The label shows whole seconds with a leading zero
            // below ten: time 7,500 shows "07", and time 45,000 shows "45".
            endTime = json.optLong("time", 0);
            if((endTime / 1000)<10){
                countdownText.setText("0" + endTime / 1000);
            }else{
                countdownText.setText(endTime / 1000 + "");
            }
            // Any running label animation and queued countdown tick are cancelled first, so only
            // one countdownTask is pending, due one second later.
            countdownText.clearAnimation();
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);


        } catch (Exception e) {
        }
    }

    /**
     * Handles one goods page. showGoods renders it while page still holds the number just loaded,
     * and page advances only when the server reports more pages. With page 1 and totalPage 3,
     * hasMore becomes true and page becomes 2. With totalPage 1, which is also the default, the
     * end image shows. A null json changes nothing.
     */
    private void onGoodsPageLoaded(ApiJsonObject json){
        if (json!=null){
            showGoods(json);
            int totalPage = json.optInt("totalPage", 1);

            if (totalPage > page){
                hasMore = true;
                page++;
            }else{
                hasMore = false;
            }
            if (hasMore) {
                endImage.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadingAnimImage.getBackground()).start();
            } else {
                loadingView.setVisibility(View.GONE);
                endImage.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Appends one page of products to goodsContainer. Page 1 clears the container first and is the
     * only page whose JSON is cached. An empty data array adds nothing and leaves the footer as it
     * was. The application's needRefreshGoods flag is cleared in every case, and refreshIfNeeded
     * tests that flag.
     */
    public void showGoods(ApiJsonObject json) {
        if (page == 1) {
            try{
                goodsContainer.removeAllViews();
            }catch (Exception e){

            }
        }

        ApiJsonArray array = json.getJsonArray("data");

        int length = array.length();
        if (length > 0) {
            ArrayList<ProductItem> products = new ArrayList<ProductItem>(
                    length);
            for (int i = 0; i < length; i++) {
                ApiJsonObject jsonObject = array.getJsonObject(i);
                products.add(new ProductItem(jsonObject, true));
            }

            for (int i = 0; i < array.length(); i++) {
                goodsContainer.addView(createGoodsView(products.get(i)));
            }

            // The footer shows the loading animation while more pages exist and the end image
            // otherwise.
            if (hasMore) {
                endImage.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadingAnimImage.getBackground()).start();
            } else {
                loadingView.setVisibility(View.GONE);
                endImage.setVisibility(View.VISIBLE);
            }

            if (page == 1) {
                SharedPrefs.putString("key_preference_single_item",
                        json.toString());
            }

        }
        ((LiziApplication)activity.getApplication()).needRefreshGoods = false;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes these queued tasks so they do not run after the fragment is destroyed.
        handler.removeCallbacks(popupTask);
        handler.removeCallbacks(goodsTask);
        handler.removeCallbacks(countdownTask);
        handler.removeCallbacks(picTask);
        handler.removeCallbacks(initialTask);
        handler.removeCallbacks(menuTask);
        handler.removeCallbacks(topBannerTask);
    }

    /**
     * Ends the pull-to-refresh state. onResponse calls it after every data response, successful or
     * not.
     */
    private void stopRefreshing() {
        if (needRefresh) {
            needRefresh = false;
        }
        if(refreshView!=null){
            refreshView.onRefreshComplete();
        }

    }

    /**
     * Builds one recommended-goods row. The item id is set as the tag on the row, the data area
     * and the name, so onClick can open details. The cart button carries the ProductItem, plus the
     * thumbnail under tag_animate_imageview for the fly-to-cart animation.
     */
    private View createGoodsView(ProductItem item) {
        View view = View.inflate(activity, R.layout.view_item, null);
        view.setOnClickListener(this);
        view.setTag(item.getItemId());

        ImageView thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
        ImageLoader.display(item.getImageUrl(), thumbnail, R.drawable.no_pic_bg);

        ImageView tagIcon = (ImageView) view.findViewById(R.id.iv_tag);
        String priceTag = item.getTagImageUrl();
        // A server-supplied tag image takes precedence; otherwise the numeric tag type picks a
        // built-in icon.
        if(priceTag != null && priceTag.length() > 0){
            ImageLoader.display(priceTag, tagIcon, -1);
        }else{
            setTagIcon(item.getTagType(), tagIcon);
        }

        RelativeLayout goodsView = (RelativeLayout) view.findViewById(R.id.rl_goods_data);
        goodsView.setTag(item.getItemId());
        goodsView.setOnClickListener(this);

        TextView nameText = (TextView) view.findViewById(R.id.tv_name);
        ImageView priceTagImage = (ImageView) view.findViewById(R.id.iv_label);
        setPriceLabel(nameText, priceTagImage, item.getName(),
                item.getLabelUrl());
        nameText.setTag(item.getItemId());
        nameText.setOnLongClickListener(this);
        nameText.setOnClickListener(this);


        TextView nalaPriceText = (TextView) view.findViewById(R.id.tv_price_lzn);
        String nalaPrice = item.getPrice();
        // Empty prices are made INVISIBLE rather than GONE, so the row keeps its layout space.
        if (TextUtils.isEmpty(nalaPrice)) {
            nalaPriceText.setVisibility(View.INVISIBLE);
        } else {
            nalaPriceText.setText("¥ " + nalaPrice);
            nalaPriceText.setVisibility(View.VISIBLE);
        }

        TextView oldPriceText = (TextView) view.findViewById(R.id.tv_price1);
        String oldPrice = item.getOldPrice();
        if (TextUtils.isEmpty(oldPrice)) {
            oldPriceText.setVisibility(View.INVISIBLE);
        } else {
            oldPriceText.setText("原价:" + oldPrice);
            oldPriceText.setVisibility(View.VISIBLE);
        }
        TextView soldText = (TextView) view.findViewById(R.id.tv_sold);
        soldText.setText(String.format(getString(R.string.simple_goods_sold),
                item.getSoldCount() + ""));

        ImageView atomLabel = (ImageView) view.findViewById(R.id.iv_label_atom);
        // Items that cannot be bought show the extra label and get a disabled cart button with no
        // click listener.
        if (!item.isCanBuy()) {
            atomLabel.setVisibility(View.VISIBLE);
        } else {
            atomLabel.setVisibility(View.GONE);
        }

        ImageView cartImage = (ImageView) view
                .findViewById(R.id.iv_add_to_cart);
        cartImage.setTag(item);
        cartImage.setTag(R.id.tag_animate_imageview, thumbnail);
        if (!item.isCanBuy()) {
            cartImage.setClickable(false);
            cartImage.setImageResource(R.drawable.btn_cart_add_disable);
        } else {
            cartImage.setClickable(true);
            cartImage.setImageResource(R.drawable.btn_cart_add);
            cartImage.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Here the price argument receives the goods name. When a label image exists, the whole text
     * gets an IndentSpan sized from the dimen_15dp pixel size plus ScreenUtils.dip2px of 3.0, so
     * it starts clear of the label image. For example, 30 px plus 6 px gives a 36 px indent.
     * Without a label, the image is hidden and the plain text is set.
     */
    private void setPriceLabel(TextView priceLabel, ImageView imageView, String price, String label){
        if(label != null && label.length() > 0){
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.display(label, imageView, -1);
            SpannableString spanString = new SpannableString(price);
            int span = (int) getActivity().getResources().getDimension(R.dimen.dimen_15dp) + ScreenUtils.dip2px(getActivity(), 3.0F);
            IndentSpan spanImg = new IndentSpan(
                    span);
            spanString.setSpan(spanImg, 0, spanString.length(), 0);
            priceLabel.setText(spanString);
        }else{
            imageView.setVisibility(View.GONE);
            priceLabel.setText(price);
        }
    }

//    标签
    private void setTagIcon(int type, ImageView view) {
        // Maps the numeric tag type to an icon. Types 1 to 5 show their icon; 0 and any other
        // value hide the view.
        switch (type) {
            case 0:// 无标签
                view.setVisibility(View.GONE);
                break;
            case 1:// 独家
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.icon_tag_dujia);
                break;
            case 2:// 海外
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.icon_tag_bt);
                break;
            case 3:// 精品
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.icon_tag_jp);
                break;
            case 4:// 热销
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.icon_tag_rx);
                break;
            case 5:// 新品
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.icon_tag_xp);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }
// 打开广告
    public void openAdvert(AdItem ad) {
        // Opens the destination an advert points to, using the same jump-type rules as the menu
        // grid. Login-gated lottery links open only after request 101 returns RESULT_OK.
        String bType = ad.getJumpType();
        Intent intent = null;
        if (bType.equals("WAP_PAGE") || bType.equals("WAP")){
            if(ad.getJumpValue().contains("lotteryActivity")){
                lotteryUrl = ad.getJumpValue();
                LiziApplication app = (LiziApplication) activity.getApplication();
                if(app.getUsername() != null && app.getUserToken() != null){
                    openLotteryPage(lotteryUrl);
                }else{
                    gotoLogin(101);
                }
            }else{
                intent = new Intent(activity,WebViewActivity.class);
                intent.putExtra("name", ad.getName());
                intent.putExtra("load_type", 0);
                intent.putExtra("url", ad.getJumpValue());
            }
        }else if(bType.equals("ITEM_ID")){
            intent = new Intent(activity,GoodsDetailActivity.class);
            intent.putExtra("itemId", ad.getJumpValue());
        }else if(bType.equals("BRAND_ID")){
            intent = new Intent(activity,BrandListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("content", ad.getName());
            intent.putExtra("brandId", ad.getJumpValue());
        }else if(bType.equals("CATEGORY_ID")){
            intent = new Intent(activity,BrandListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("content", ad.getName());
            intent.putExtra("cateId",ad.getJumpValue());
            intent.putExtra("isFliter", true);
        }else if(bType.equals("STORE_ID")){
            intent = new Intent(activity,ShopActivity.class);
            intent.putExtra("shopIdStr", ad.getJumpValue());
        }
        if(intent!=null)
            startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Cases are resource ids from this screen's layouts. Views with no matching case fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.ibtn_qrcode:
                Intent captureIntent = new Intent(activity, CaptureActivity.class);
                startActivity(captureIntent);
                break;
            case R.id.btn_search:
                MobclickAgent.onEvent(activity, "首页_搜索按钮");
                Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.btn_back_top:
                scrollView.scrollTo(0,0);
                break;
            case R.id.ll_menu:
                // ll_menu opens the advert parsed from APPMENU_UP. Nothing happens until the
                // adverts have loaded.
                if (topLeftAdvert != null) {
                    MobclickAgent.onEvent(activity, "首页_60s右上广告位");
                    openAdvert(topLeftAdvert);
                }
                break;
            case R.id.ll_topdown:
                if (topRightAdvert != null) {
                    MobclickAgent.onEvent(activity, "首页_60s右下广告位");
                    openAdvert(topRightAdvert);
                }
                break;
            case R.id.rl_goods_data:
            case R.id.tv_name:
                MobclickAgent.onEvent(activity, "首页_单品推荐");
                String targetId = (String) v.getTag();
                // Empty ids and "0" are treated as missing products and only show a toast.
                if (!TextUtils.isEmpty(targetId) && !"0".equals(targetId)) {
                    // Stores the calling activity's class name in the shared global data before
                    // opening details, as the other detail entry points here do.
                    LiziApplication.getInstance()
                            .getGlobalData()
                            .put("activity_come_from",
                                    activity.getClass().getName());
                    Intent toGoodsDetail = new Intent(
                            activity,
                            com.lorvalin.app.activity.GoodsDetailActivity.class);
                    toGoodsDetail.putExtra("itemId", targetId);
                    startActivity(toGoodsDetail);
                } else {
                    showToast(R.string.product_not_exist);
                }
                break;
            case R.id.iv_add_to_cart:
                MobclickAgent.onEvent(activity, "首页_单品推荐加购物车");
                ProductItem item = (ProductItem) v.getTag();
                // The thumbnail is the view that later flies to the cart. The goods id and sale
                // activity code are stored on it so the type 9 response can report them.
                clickedCartImage = (ImageView) v.getTag(R.id.tag_animate_imageview);
                clickedCartImage.setTag(R.id.tag_goods_id, item.getItemId());
                clickedCartImage.setTag(R.id.tag_sale_activity_code, item.getSaleActivityCode());
                int skuCount = item.getSkuCount();
                long skuId = item.getSkuId();
                int activityCode = item.getActivityCode();
                // A single SKU, or none, is added directly with quantity 1. More SKUs open the
                // picker, which is not started for a result here.
                if (skuCount <= 1) {
                    addToCart(skuId + "", "1", activityCode + "");
                } else {
                    Intent intents = new Intent(activity, SkuActivity.class);
                    intents.putExtra("itemId", item.getItemId());
                    intents.putExtra("skuId", "");
                    intents.putExtra("nalaPrice", item.getPrice());
                    intents.putExtra("activityCode", activityCode);
                    intents.putExtra("isCanBuy", item.isCanBuy());
                    intents.putExtra("oldPrice", item.getOldPrice());
                    startActivity(intents);
                }
                break;
            case R.id.bottom_HotSaleInfo_layout:
                // A null tag and an empty tag both become an empty id; otherwise the tag's string
                // value is used.
                String id = v.getTag() != null ? !TextUtils.isEmpty(String.valueOf(v.getTag())) ? String.valueOf(v.getTag()) : "" : "";
                LiziApplication.getInstance().getGlobalData().put("activity_come_from", activity.getClass().getName());
                Intent in = new Intent(activity,
                        GoodsDetailActivity.class);
                in.putExtra("itemId", id);
                activity.startActivity(in);
                break;
            case R.id.quick_up_layout:
                if(quickUpAdvert != null){
                    openAdvert(quickUpAdvert);
                }
                break;
            default:
                break;
        }
    }
    // 前往每日福利
    final void openLotteryPage(String url){
        // Opens the lottery URL in the web view with load_type 1, where plain WAP links use 0, and
        // records an analytics event.
        MobclickAgent.onEvent(activity, "首页_每日福利按钮");
        Intent intent = new Intent(activity,WebViewActivity.class);
        intent.putExtra("name", activity.getResources().getString(R.string.liz_scratch_card));
        intent.putExtra("load_type", 1);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Buy callback from the sale pager. Items with SKUs open the picker for request 100, with
     * activity code 21 and the sale end time. Items without SKUs post cartRefreshTask straight
     * away, after disabling the button so it cannot be tapped twice. Nothing happens when
     * NetworkUtils reports no connection.
     */
    @Override
    public void onItemBuy(SixtyItem item, View v) {
        currentGoods = item;
        clickedView = (ImageView) v;

        if (NetworkUtils.isConnected(true)) {
            ArrayList skuList = item.getSkuList();
            if (skuList != null && !skuList.isEmpty()) {
                Intent intent = new Intent(activity, SkuActivity.class);
                intent.putExtra("itemId", item.getItemId());
                intent.putExtra("skuId", item.getSkuId());
                intent.putExtra("isCanBuy", item.isCanBuy());
                intent.putExtra("activityCode", 21);
                intent.putExtra("oldPrice", item.getOldPrice());
                intent.putExtra("nalaPrice", item.getPrice());
                intent.putExtra("endTime", endTime);
                intent.putParcelableArrayListExtra("sku_datas", skuList);
                startActivityForResult(intent, 100);
            } else {
                clickedView.setEnabled(false);
                clickedView.setImageResource(R.drawable.btn_cart_add_pressed);
                showLoading();
                handler.post(cartRefreshTask);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 103 always lets a pending home popup follow the full-screen advert, whatever the
        // result code. The RESULT_OK branches below then open the chosen advert or continue the
        // purchase.
        if(requestCode == 103){// 停止弹出全屏广告
            if(homePopAdvert != null){
                startActivityForResult(new Intent(
                        activity,LizHomePopupAdvertisementActivity.class),104);
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                openLotteryPage(lotteryUrl);
            } else if (requestCode == 103 && wholeScreenAdvert != null){
                openAdvert(wholeScreenAdvert);
            } else if (requestCode == 104 && homePopAdvert != null) {
                openAdvert(homePopAdvert);
            } else if (requestCode == 100) {
                // The picker returns skuId as a string. A parsable value becomes the item's SKU
                // and triggers the buy; a bad value shows an error toast. Missing data or a null
                // currentGoods ends the handling here.
                if (data == null || currentGoods == null) {
                    return;
                }
                try {
                    if (data.hasExtra("skuId")) {
                        long skuId = Long.parseLong(data
                                .getStringExtra("skuId"));
                        clickedView.setEnabled(false);
                        clickedView
                                .setImageResource(R.drawable.btn_buy_not);
                        currentGoods.setSkuId(skuId);
                        if (NetworkUtils.isConnected(true)) {
                            showLoading();
                            handler.post(cartRefreshTask);
                        }
                    }
                } catch (NumberFormatException e) {
                    showToast(R.string.hint_abnormal_operation);
                }
            }
        }
    }
//秒杀购买商品回调
    private void onBuySuccess(ApiJsonObject responseJson) {
        // Marks the button as bought, stores the returned cart id, and opens the success screen.
        // The money extra is the saving, old price minus sale price: 59.9 and 39.9 give about
        // 20.0. The cart badge is updated last.
        clickedView.setEnabled(false);
        clickedView.setImageResource(R.drawable.btn_buy_not);

        ApiJsonObject json = responseJson.getJsonObject("data");
        ((LiziApplication) activity.getApplication()).setCartId(String.valueOf(json.optLong("cartId", 0)));

        Intent toSidKill = new Intent(activity, SixtySuccessActivity.class);
        toSidKill.putExtra("money", Double.parseDouble(currentGoods.getOldPrice()) - Double.parseDouble(currentGoods.getPrice()));
        toSidKill.putExtra("url", currentGoods.getUrl());
        toSidKill.putExtra("activity_come_from", SixtySecondFragment.class.getSimpleName());
        toSidKill.putExtra("intent_key_rob_good_id", currentGoods.getItemId());
        toSidKill.putExtra("intent_key_rob_good_name", currentGoods.getName());
        toSidKill.putExtra("intent_key_rob_good_price", currentGoods.getPrice());
        toSidKill.putExtra("intent_key_rob_type", REQUEST_CILCK_POSITION);
        // Started through the host activity, so the result for request 100 goes to the activity's
        // own onActivityResult.
        activity.startActivityForResult(toSidKill, 100);

        int cartNum = json.optInt("cartNum", 0);
        MainActivity parent = (MainActivity) getActivity();
        parent.setCartNum(cartNum);
    }

    /**
     * Code 0 means no usable response and shows a network toast. Any other code opens the dialog
     * and disables the button. Code -25 shows the server's message and marks the button as bought;
     * every other code shows a fixed failure text.
     */
    private void showBuyError(ApiResponse e) {
        if (e.getCode() == 0) {
            showToast(R.string.str_net_err);
        } else {
            if (buyDialog != null) {
                buyDialog.show();
                clickedView.setEnabled(false);
                if (e.getCode() == -25) {
                    buyDialog.getMessageView()
                            .setText(e.getMessage());
                    clickedView
                            .setImageResource(R.drawable.btn_buy_not);
                    clickedView.setEnabled(false);
                } else {
                    buyDialog.getMessageView().setText("不好意思哦，抢购失败");
                }
            }
        }
    }

    @Override
    public void onItemClick(String id) {
        LiziApplication.getInstance().getGlobalData().put("activity_come_from", activity.getClass().getName());
        Intent in = new Intent(activity, GoodsDetailActivity.class);
        in.putExtra("itemId", id);
        activity.startActivity(in);
    }

    /**
     * Rebuilds the picture strip from the data array. An empty array leaves the strip and the
     * cache unchanged, and parse errors are ignored.
     */
    public void applyTopPics(String content) {
        try {
            ApiJsonObject json = new ApiJsonObject(content);
            ApiJsonArray array = json.getJsonArray("data");
            int length = array.length();
            if (length > 0) {
                picContainer.setVisibility(View.VISIBLE);
                picContainer.removeAllViews();
                for (int i = 0; i < length; i++) {
                    picContainer
                            .addView(createPicView(new PicItem(
                                    array.getJsonObject(i))));
                }
                SharedPrefs.putString("key_preference_pic_url", content);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the sound pool created in initView; the pool cannot be used afterwards.
        soundPool.release();
    }

    @Override
    public void addToCart(String mSkuId, String mSkuCount, String mActivityId) {
        if (!NetworkUtils.isConnected(true)) {
            return;
        }
        showLoading();
        // loadingDialog comes from showLoading; touches outside it cannot dismiss it during the
        // request.
        loadingDialog.setCanceledOnTouchOutside(false);
        RequestParams rq = new RequestParams();
        rq.put("cartId", LiziApplication.getInstance().getCartId());
        rq.put("skuId", mSkuId);
        rq.put("num", mSkuCount);
        rq.put("type",mActivityId);
        ApiClient.request("cart/buy", rq, 9, this);
    }

    /**
     * Flies a copy of the tapped thumbnail from its window position to MainActivity's cart view.
     * Views not yet measured fall back to 200 by 200.
     */
    private void animateToCart(ImageView img) {
        int[] start_location = new int[2];
        img.getLocationInWindow(start_location);
        int startX = start_location[0];
        int startY = start_location[1];

        View headerView = ((MainActivity) activity).getCartView();
        int[] end_location = new int[2];
        headerView.getLocationInWindow(end_location);

        int endX = end_location[0];
        int endY = end_location[1];

        int width = img.getWidth();
        if (width == 0) {
            width = 200;
        }
        int height = img.getHeight();
        if (height == 0) {
            height = 200;
        }

        ImageView cloneImageView = new ImageView(activity);
        // A null bitmap is replaced by the default picture before copying.
        Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
        cloneImageView.setImageBitmap(BitmapUtils
                .copyBitmap(bitmap == null ? ((BitmapDrawable) getResources()
                        .getDrawable(R.drawable.icon_default_pic)).getBitmap()
                        : bitmap));
        if (animLayer == null) {
            animLayer = createAnimLayer();
        }
        // The shared layer is cleared first, so only one flying copy exists at a time.
        animLayer.removeAllViews();
        // The margins place the copy at the thumbnail's window coordinates inside the full-window
        // layer.
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.leftMargin = startX;
        layoutParams.topMargin = startY;
        animLayer.addView(cloneImageView, layoutParams);
        // Horizontal travel ends near the middle of the cart view, pulled back by 10 times the
        // display density. Start x 100, cart x 900, cart width 60 and density 2 give 800 + 30 - 20
        // = 810 pixels.
        float deltaX = endX - startX + headerView.getWidth() / 2 - 10
                * getResources().getDisplayMetrics().density;
        float deltaY = endY - startY;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, deltaX,
                0, deltaY);
        // The move waits 300 ms and lasts 900 ms, so it ends together with the 1,200 ms shrink
        // towards a pivot 10% into the image.
        translateAnimation.setStartOffset(300);
        translateAnimation.setDuration(900);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
                Animation.RELATIVE_TO_SELF, .1f, Animation.RELATIVE_TO_SELF,
                .1f);
        scaleAnimation.setDuration(1200);
        scaleAnimation.setFillAfter(true);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The copy is removed when the set ends, leaving the layer empty for the next add.
                animLayer.removeView(cloneImageView);
            }
        });
        cloneImageView.clearAnimation();
        cloneImageView.startAnimation(animationSet);
    }

    /**
     * Adds a full-screen transparent layer to the window's decor view. animateToCart creates it
     * once and reuses it afterwards.
     */
    private LinearLayout createAnimLayer() {
        ViewGroup rootView = (ViewGroup) getActivity().getWindow()
                .getDecorView();
        LinearLayout animLayer = new LinearLayout(activity);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        animLayer.setLayoutParams(lp);
        animLayer.setId(R.id.anim_layer);
        animLayer.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayer);
        return animLayer;
    }

    /**
     * Reloads only the goods list, and only when the application flag is set. showGoods clears the
     * flag after the next page renders.
     */
    public void refreshIfNeeded() {
        if (((LiziApplication) activity
                .getApplication()).needRefreshGoods) {
            needRefresh = true;
            firstLoad = true;
            page = 1;
            handler.post(goodsTask);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click, so the name's normal click does not also open
        // details.
        new TextActionDialog(activity,
                (TextView) v).showDialog();
        return true;
    }

    /**
     * Countdown ticks from the goods adapter are not used by this screen.
     */
    @Override
    public void onCountdown(long itemId, String countdownString,
                            long currentTime) {
    }

    /**
     * Builds one picture-strip cell. Load and click handling come from PicLoadListener and
     * PicClickListener, both bound to this fragment and the picture.
     */
    private View createPicView(PicItem pic) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_sixty_second_advert, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_60pic);
        ImageLoader.display(pic.getImageUrl(), imageView, R.drawable.icon_loading_bg, new PicLoadListener(this));
        imageView.setOnClickListener(new PicClickListener(this,pic));
        return view;
    }

    /**
     * Login starts for a result, so the caller's request code, such as 101, comes back to
     * onActivityResult.
     */
    private void gotoLogin(int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("is_need_result", true);
        startActivityForResult(intent, requestCode);
        showToast(R.string.hint_not_login);
    }

    @Override
    public void onResponse(ApiResponse response , int type){
        // Answers that arrive after the host activity is gone or finishing are dropped before any
        // view is touched.
        if(getActivity() == null || getActivity().isFinishing()){return;}
        super.onResponse(response,type);

        // The type picks the handler. Code 0 is treated as a network failure and, in most cases,
        // retried after 5 s by posting a task; other error codes show the server message. Every
        // data type stops the refresh spinner and clears firstLoad.
        switch (type) {
            case 2:
                if (response.hasError()) {
                    if(response.getCode() == 0){
                        loadingView.setVisibility(View.GONE);
                        buying = false;
                        if (firstLoad)
                            showToast(R.string.msg_error_network);
                        handler.postDelayed(topBannerTask, 5000);
                    }else{
                        showToast(response.getMessage());
                    }
                } else {
                    // A banner success shuts down the inherited executor when one exists.
                    if (executor != null)
                        executor.shutdown();
                    applyBanners(response.getRawString());
                }
                stopRefreshing();
                firstLoad = false;
                break;
            case 3:
                if (response.hasError()) {
                    if(response.getCode() == 0){
                        loadingView.setVisibility(View.GONE);
                        buying = false;
                        if (firstLoad)
                            showToast(R.string.msg_error_network);
                        handler.postDelayed(menuTask, 5000);
                    }else{
                        showToast(response.getMessage());
                    }
                } else {
                    applyMenus(response.getRawString());
                }
                stopRefreshing();
                firstLoad = false;
                break;
            case 4:
                if (response.hasError()) {
                    if(response.getCode() == 0){
                        loadingView.setVisibility(View.GONE);
                        buying = false;
                        if (firstLoad)
                            showToast(R.string.msg_error_network);
                        handler.postDelayed(picTask, 5000);
                    }else{
                        showToast(response.getMessage());
                    }
                } else {
                    applyAdverts(response.getRawString());
                }
                stopRefreshing();
                firstLoad = false;
                break;
            // Type 5 carries the sale goods. Any error, network or server, posts popupTask again
            // after 5 s.
            case 5:
                if (response.hasError()) {
                    if(response.getCode() == 0){
                        if (firstLoad)
                            showToast(R.string.msg_error_network);
                        handler.postDelayed(popupTask, 5000);
                    }else{
                        handler.postDelayed(popupTask, 5000);
                    }
                } else {
                    applySeckillGoods(response.getRawString());
                }
                stopRefreshing();
                firstLoad = false;
                break;
            // Type 6 carries a goods page. Errors post goodsTask again after 5 s, and buying is
            // cleared either way.
            case 6:
                if (response.hasError()) {
                    if (response.getCode() == 0){
                        loadingView.setVisibility(View.GONE);
                        if (firstLoad)
                            showToast(R.string.msg_error_network);
                        handler.postDelayed(goodsTask, 5000);
                    }else{
                        handler.postDelayed(goodsTask, 5000);
                    }
                } else {
                    onGoodsPageLoaded(response.getJson());
                }
                stopRefreshing();
                firstLoad = false;
                buying = false;
                break;
            // Type 7 is the sale-purchase answer; it does not touch the refresh state.
            case 7:
                if (response.hasError()) {
                    showBuyError(response);
                } else {
                    onBuySuccess(response.getJson());
                }
                break;
            // Type 8 carries the picture strip; network failures post seckillTask again after 5 s.
            case 8:
                if (response.hasError()) {
                    if(response.getCode() == 0){
                        if (firstLoad)
                            showToast(R.string.msg_error_network);
                        handler.postDelayed(seckillTask, 5000);
                    }else{
                        showToast(response.getMessage());
                    }
                } else {
                    applyTopPics(response.getRawString());
                }
                stopRefreshing();
                firstLoad = false;
                break;
            // Type 9 answers addToCart, and code 0 is shown as out of stock. On success the cart
            // id and badge are updated and the thumbnail flies to the cart. The goods id and
            // optional sale activity code stored on it in onClick are then reported.
            case 9:
                if (response.hasError()) {
                    if(response.getCode() == 0){
                        showToast(R.string.hint_out_of_stock);
                    }else{
                        showToast(response.getMessage());
                    }
                } else {
                    ApiJsonObject json = response.getJson().getJsonObject(
                            "data");
                    LiziApplication.getInstance().setCartId(
                            String.valueOf(json.optLong(
                                    "cartId", 0)));
                    int cartNum = json.optInt("cartNum", 0);
                    ((MainActivity) activity).setCartNum(cartNum);
                    animateToCart(clickedCartImage);
                    String activityCode = null;
                    if(clickedCartImage.getTag(R.id.tag_sale_activity_code) != null){
                        activityCode = clickedCartImage.getTag(R.id.tag_sale_activity_code).toString();
                    }
                    String goodsId = clickedCartImage.getTag(R.id.tag_goods_id).toString();
                    reportCart(goodsId,activityCode);
                }
                    break;
            // Type 1022 is only logged.
            case 1022:
                Log.d("TAG","deepLink加入购物车统计1022");
                break;
            default:
                    break;
        }
    }

    // 电商事件追踪：加入购物车
    private void reportCart(String itemId,String activityCodeStr){
        // Reports one unit of the goods to the cart service, and only when the service is enabled.
        if(CartService.isEnabled()){
            List<CartItem> data = new ArrayList<CartItem>();
            CartItem item = new CartItem();
            item.goodsId = itemId;
            item.count = 1;
            data.add(item);
            CartService.getInstance().report(data, 2854,activityCodeStr);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Each page change in the sale pager records an analytics event; failures are logged and
     * ignored.
     */
    @Override
    public void onPageSelected(int arg0) {
        try {
            MobclickAgent.onEvent(activity, "首页_60秒抢左右滑动箭头点击");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host set visibility directly, overriding the values set by the lifecycle callbacks.
     */
    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
