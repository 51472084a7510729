/*
 * Loads a list of article posts from listUrl ten at a time, and can first show a copy of the first
 * page cached in SharedPrefs under cacheKey. Shared paging state (offset, currentPage, totalPages)
 * and flags (needReload, isRefreshing, isLoadingMore) decide whether the cache is used, whether
 * old items are cleared and when the pull indicators stop. Every network answer arrives in
 * onRequestResult and is dispatched by flag: 2 list, 3 like, 4 favorite, 5 focus. Calls must run
 * in this order: setListParams and initViews, then onActivityCreated, before any load. Subclasses
 * provide showContent, showEmpty and showErrorMessage, and must assign loginLayout and loginButton
 * before the logged-out paths use them.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziArticleDetailActivity;
import com.lorvalin.app.activity.LiziDrListActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.adapter.CommunityAdapter;
import com.lorvalin.app.adapter.ArticleClickListener;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.Post;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.viewpager.sticky.ScrollFragment;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区相关界面的父类。主要功能是列表正文的加载。
 */
public abstract class LiziDrMianFragment extends ScrollFragment implements ArticleClickListener {
    public PullToRefreshListView refreshView;
    public ListView listView;
    public TextView tipView;
    public LinearLayout loginLayout = null;
    public TextView loginButton = null;

    /**
     * This is the same list object that CommunityAdapter receives. The like and favorite handlers
     * cast every entry to Post, so only Post objects may be added.
     */
    public List items = null;
    /**
     * Sent as the request offset. This class only ever sets it to 0.
     */
    public int offset = 0;//起始位
    public int currentPage = 1;//当前第几页--1开始
    /**
     * Worked out in handleListResult. It stays 0 until the first list result, so the cache is
     * never read before then.
     */
    public int totalPages;//总共多少页

    /**
     * True marks a full reload. After a list result the next answer no longer clears items through
     * this flag.
     */
    public boolean needReload = true;//是否为重新加载
    public boolean isRefreshing = false;//是否在进行刷新
    public boolean isLoadingMore = false;//是否加载更多

    public CommunityAdapter adapter = null;//正文适配器
    public boolean hasData = false;//是否有数据
    /**
     * Cleared by parseArticleList on its first run.
     */
    public boolean firstLoad = true;

    /**
     * Only the latest focus target is kept.
     */
    public String drUserId = "";
    /**
     * The like and favorite handlers match the response against this id, so it holds the target of
     * the most recent action.
     */
    public String articleId = "";
    public String listUrl = "";
    public String cacheKey = "";
    public boolean isLoggedOut = false;

    Animation animation = null;
    TextView actionView = null;

    /**
     * Must be called before any load: requestData posts to listUrl, and loadData and
     * parseArticleList read and write the cache under cacheKey.
     */
    public void setListParams(String url, String key) {
        listUrl = url;
        cacheKey = key;
    }

    //初始化控件
    public void initViews(View rootView) {
        tipView = (TextView) rootView.findViewById(R.id.tvTip);
        refreshView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // Turned on here at first. handleListResult and handleListError then switch it according
        // to whether more pages remain.
        refreshView.setScrollLoadEnabled(true);
        refreshView.setLastUpdatedLabel(DateUtil.getCurrentTime());
        // The arguments are (loader, pauseOnScroll false, pauseOnFling true), so images keep
        // loading during a normal scroll and pause only during a fling.
        refreshView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true));
        //刷新的监听事件
        refreshView.setOnRefreshListener(new ArticleRefreshListener(this));
        listView = refreshView.getRefreshableView();
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(getResources().getColor(R.color.white));
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setSelector(R.color.white);

        // The adapter built in onActivityCreated wraps this list, so initViews must run first.
        items = new ArrayList<Object>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CommunityAdapter(items, context);
        listView.setAdapter(adapter);
        adapter.setArticleClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.message_hint:
                showProgressDialog();
                checkLoginAndRefresh();
                break;
            // Tapping the tip retries as a pull-down refresh. isRefreshing set to true makes
            // loadData skip the cache and makes handleListResult clear the old items.
            case R.id.tvTip:
                showProgressDialog();
                offset = 0;
                currentPage = 1;
                isRefreshing = true;
                needReload = false;
                isLoadingMore = false;
                loadData();
                break;
            case R.id.llLike:
                // The label "去登录" is set only by showLoggedOut. This compare therefore sends a
                // logged-out user to login and anyone else to the Dr list.
                if (loginButton.getText().toString().trim().equals("去登录")) {
                    startActivity(new Intent(context,
                            LoginActivity.class));
                } else {
                    startActivity(new Intent(context, LiziDrListActivity.class));
                }
                break;
            default:
                break;
        }
    }

    public void checkLoginAndRefresh() {
        // Any non-null token counts as logged in.
        boolean isLoggedIn = LiziApplication.getInstance().getSavedToken() != null;
        isLoggedOut = !isLoggedIn;
        if (isLoggedIn) {
            // The dialog is shown only for a full reload. The load itself runs 200 ms later.
            if (needReload) {
                showProgressDialog();
            }
            refreshDelayed(200);
        } else {
            //未登录
            showLoggedOut();
        }
    }

    /**
     * showTip sets the text and click listener before the tip view is hidden again. The list is
     * replaced by loginLayout, which must not be null when this runs.
     */
    public void showLoggedOut() {
        dismissProgressDialog();
        showTip(context.getResources().getString(R.string.no_login), true, false);
        tipView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        loginButton.setText("去登录");
    }

    /**
     * Resets paging to the first page and marks a full reload, then posts loadData on the handler
     * after the delay.
     */
    public void refreshDelayed(long delay) {
        offset = 0;
        currentPage = 1;
        needReload = true;
        isRefreshing = false;
        isLoadingMore = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, delay);
    }

    @Override
    //重写了父类的方法
    public void loadData() {
        super.loadData();
        //加载本地缓存
        boolean loadFromNetwork = true;
        String cacheResult = SharedPrefs.getString(cacheKey, "");
        // The cache is shown only when it is non-empty, exactly one page exists and no pull-down
        // refresh is running. For example, an earlier result with totalRecord 7 gives totalPages
        // 1, so a later plain load shows the cache at once.
        if (!TextUtils.isEmpty(cacheResult) && totalPages == 1 && !isRefreshing) {
            parseArticleList(cacheResult);
            hasData = true;
            loadFromNetwork = false;
        }
        //网络不可用且未使用缓存时，结束刷新状态
        if (NetworkUtils.isNetworkAvailable(true)) {
            // When the network is up the request is sent even if the cache was shown, so fresh
            // data replaces it.
            requestData();
        } else {
            dismissProgressDialog();
            // Without a network and without the cache, the pull indicators are stopped here,
            // because no result will arrive to stop them.
            if (loadFromNetwork) {
                if (isRefreshing) {
                    refreshView.onPullDownRefreshComplete();
                    isRefreshing = false;
                }
                if (isLoadingMore) {
                    refreshView.onPullUpRefreshComplete();
                    isLoadingMore = false;
                }

                // Any exception while reading the cached text is ignored. The retry tip therefore
                // appears only when that text parses and its model array is empty.
                try {
                    ApiJsonObject json = new ApiJsonObject(cacheResult);
                    ApiJsonArray array = json.getArray("model");
                    if (array.length() == 0) {
                        showTip(context.getResources().getString(R.string.network_unavailable), true, true);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    //网络访问
    @Override
    public void requestData() {
        super.requestData();
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("max", "10");
        // Flag 2 routes the answer to the list branch of onRequestResult.
        ApiClient.request(listUrl, params, 2, this);
    }

    //处理正文的数据
    private void handleListResult(ApiJsonObject response) {
        ApiJsonArray list = response.getArray("model");
        // hasData is only set to true here and is never cleared in this method.
        if (list.length() > 0)
            hasData = true;

        // On a reload or refresh the old items are dropped before the new page is appended.
        if ((needReload || isRefreshing) && !items.isEmpty()) {
            items.clear();
            adapter.setList(items);
        }

        parseArticleList(response.toString());

        int recordCount = response.optInt("totalRecord", 0);
        // Rounds up to whole pages of 10: 25 records give 3 pages, 20 give 2, and 0 give 0.
        if (recordCount % 10 == 0)
            totalPages = recordCount / 10;
        else
            totalPages = recordCount / 10 + 1;
        // Loading more stays on only while pages remain. With 3 pages and currentPage 1 it stays
        // on, and with 1 page it turns off.
        refreshView.setScrollLoadEnabled(totalPages > currentPage);
        refreshView.setHasMoreData(totalPages > currentPage);
    }

    private void handleListError(ApiResponse response) {
        // After an error, loading more is turned off. The message is shown both as a notice and as
        // a tip that cannot be tapped.
        refreshView.setScrollLoadEnabled(false);
        refreshView.setHasMoreData(false);

        showMessage(response.getMessage());

        showTip(response.getMessage(), false, true);

        // The list is hidden only when the failed request was a full reload.
        if (needReload) {
            //第一次加载并且加载失败
            refreshView.setVisibility(View.GONE);
        }
    }

    //解析正文数据
    public void parseArticleList(String responseText) {
        try {
            // A plain first-page load replaces the list, so a cached page followed by the network
            // page is not shown twice.
            if (currentPage == 1 && !isRefreshing) {
                items.clear();
                adapter.setList(items);
            }
            firstLoad = false;

            ApiJsonObject response = new ApiJsonObject(responseText);
            ApiJsonArray list = response.getArray("model");
            for (int i = 0; i < list.length(); i++) {
                ApiJsonObject o = list.getObject(i);
                // Each model element holds an "article" object and four flags. A flag that is
                // missing counts as false.
                items.add(new Post(o.getObject(
                        "article"), o.optBoolean("followDr", false),
                        o.optBoolean("good", false), o
                        .optBoolean("favorite", false), o
                        .optBoolean("self", false)));
            }

            // items also holds earlier pages, so showEmpty runs only when the whole list is empty.
            if (items.size() == 0) {
                hasData = false;
                showEmpty();
            } else {
                showContent();
            }

            // Only the first page is cached, and it overwrites any earlier copy under cacheKey.
            if (currentPage == 1) {
                SharedPrefs.putString(cacheKey, responseText);
            }
        } catch (Exception e) {

        }
    }

    /**
     * When clickable, tapping the tip goes to the tvTip case of onClick and retries the load.
     */
    public void showTip(String tip, boolean clickable, boolean firstLoad) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
        if (clickable)
            tipView.setOnClickListener(this);
        else
            tipView.setOnClickListener(null);
    }


    @Override
    public void onGoodClick(String articleId, TextView view) {
        // The view and the article id are stored before the request so that handleLikeResult can
        // find the matching post.
        actionView = view;
        this.articleId = articleId;
        if (LiziApplication.getInstance().getSavedToken() != null) {
            showProgressDialog();
            RequestParams params = new RequestParams();
            params.put("articleId", articleId);
            ApiClient.requestWithToken("community/good", params, true,
                    3, this);
        } else {
            goLogin();
        }
    }

    /**
     * Starts login for a result with request code 120 and the is_need_result extra.
     */
    public void goLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("is_need_result", true);
        startActivityForResult(intent, 120);
        showToast(R.string.prompt_login);
    }

    private void handleLikeResult(ApiJsonObject response) {
        ApiJsonObject model = response.getObject("model");
        // A missing status defaults to "ON", so it counts as a like.
        String status = model.optString("status", "ON");
        boolean toggled = true;
        if (status.equals("ON")) {
            MobclickAgent.onEvent(context, "丽子圈_文章点赞");
            showToast(R.string.toggle_good_success);
            toggled = true;
        } else {
            showToast(R.string.toggle_good_cancle);
            toggled = false;
        }
        // Only the first post with a matching id is changed. Its count goes up by one on "ON", or
        // down by one with a floor of zero: 3 becomes 2, and 0 stays 0.
        for (int i = 0; i < items.size(); i++) {
            if (((Post) items.get(i)).getArticleId()
                    .equals(articleId)) {
                ((Post) items.get(i)).setGood(toggled);
                if (toggled) {
                    ((Post) items.get(i)).setGoodCount(((Post) items
                            .get(i)).getGoodCount() + 1);
                } else {
                    if (((Post) items.get(i)).getGoodCount() <= 0) {
                        ((Post) items.get(i)).setGoodCount(0);
                    } else {
                        ((Post) items.get(i)).setGoodCount(((Post) items
                                .get(i)).getGoodCount() - 1);
                    }
                }
                break;
            }
        }
        // Giving the same list back to the adapter redraws the rows.
        adapter.setList(items);
    }

    @Override
    public void onFavoriteClick(String articleId, TextView view) {
        actionView = view;
        this.articleId = articleId;
        if (LiziApplication.getInstance().getSavedToken() != null) {
            showProgressDialog();
            RequestParams params = new RequestParams();
            params.put("articleId", articleId);
            ApiClient.requestWithToken("community/favorite", params, true, 4,
                    this);
        } else {
            goLogin();
        }
    }

    private void handleFavoriteResult(ApiJsonObject response) {
        boolean toggled = true;
        ApiJsonObject model = response.getObject("model");
        // As with likes, a missing status counts as "ON".
        String status = model.optString("status", "ON");
        if (status.equals("ON")) {
            MobclickAgent.onEvent(context, "丽子圈_文章收藏");
            showToast(R.string.toggle_collection_success);
            toggled = true;
        } else {
            showToast(R.string.toggle_collection_cancle);
            toggled = false;
        }
        // Only the first matching post is changed. The favorite count goes up by one, or down by
        // one with a floor of zero.
        for (int i = 0; i < items.size(); i++) {
            if (((Post) items.get(i)).getArticleId()
                    .equals(articleId)) {
                ((Post) items.get(i)).setFavorite(toggled);
                if (toggled) {
                    ((Post) items.get(i)).setFavoriteCount(((Post) items
                            .get(i)).getFavoriteCount() + 1);
                } else {
                    if (((Post) items.get(i)).getFavoriteCount() <= 0) {
                        ((Post) items.get(i)).setFavoriteCount(0);
                    } else {
                        ((Post) items.get(i)).setFavoriteCount(((Post) items
                                .get(i)).getFavoriteCount() - 1);
                    }
                }
                break;
            }
        }
        adapter.setList(items);
    }

    @Override
    public void onTitleClick(String articleId) {
        openArticle(articleId);
    }

    public void openArticle(String articleId) {
        Intent intent = new Intent(context, LiziArticleDetailActivity.class);
        intent.putExtra("articleId", articleId);
        startActivity(intent);
    }

    //关注
    @Override
    public void onFollowClick(String drUserId, int status) {
        // Flag 5. The raw status of the answer is passed to the subclass's showErrorMessage.
        this.drUserId = drUserId;
        if (LiziApplication.getInstance().getSavedToken() != null) {
            showProgressDialog();
            RequestParams params = new RequestParams();
            params.put("drUserId", this.drUserId);
            ApiClient.requestWithToken("community/focus", params, true, 5,
                    this);
        } else {
            goLogin();
        }
    }

    @Override
    public void onContentClick(String articleId) {
        openArticle(articleId);
    }


    //flag: 2 列表, 3 点赞, 4 收藏, 5 关注
    @Override
    public void onRequestResult(ApiResponse response, int flag) {

        // Answers that arrive after the activity is gone or finishing are dropped before the
        // superclass sees them.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        super.onRequestResult(response, flag);

        switch (flag) {
            case 2:
                if (response.isFailed())
                    handleListError(response);
                else
                    handleListResult(response.getData());
                // The reload flag is cleared and any running pull indicator is stopped, whether
                // the list request succeeded or failed.
                if (needReload)
                    needReload = false;
                if (isRefreshing) {
                    refreshView.onPullDownRefreshComplete();
                    isRefreshing = false;
                }
                if (isLoadingMore) {
                    refreshView.onPullUpRefreshComplete();
                    isLoadingMore = false;
                }
                break;
            case 3:
                if (response.isFailed()) {
                    showMessage(response.getMessage());
                } else {
                    handleLikeResult(response.getData());
                }
                break;
            case 4:
                if (response.isFailed()) {
                    showMessage(response.getMessage());
                } else {
                    handleFavoriteResult(response.getData());
                }
                break;
            case 5:
                if (response.isFailed()) {
                    showMessage(response.getMessage());
                } else {
                    ApiJsonObject model = response.getData().getObject("model");
                    // A missing status is passed on as "ON".
                    String status = model.optString("status", "ON");
                    showErrorMessage(status);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the status returned for a focus request, "ON" when none was given.
     */
    public abstract void showErrorMessage(String status);

    /**
     * Called by parseArticleList after each parse that leaves at least one item.
     */
    public abstract void showContent();

    public abstract void showEmpty();

}
