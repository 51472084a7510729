/*
 * Shows the mall page: a pull-to-refresh scroll view holding one header with twelve brand images,
 * five category buttons, a more button and a brand-sale entry. On creation it first renders any
 * brand JSON cached in shared preferences, then requests indexUrl. onRequestResult passes a
 * successful response to renderBrands, which binds brands to images by position and rewrites the
 * cache, while an error renders the cache again. The refreshing flag decides whether loadData
 * shows the loading view and whether stopRefresh must close the pull header. Clicks open
 * BrandListActivity with a category id, or PinPaiActivity.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.BrandListActivity;
import com.lorvalin.app.activity.PinPaiActivity;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshScrollView;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 商城
 */
public class MarketFragment extends BaseFragment {
    private PullToRefreshScrollView refreshView;
    private ScrollView scrollView;
    /**
     * Relative path passed to ApiClient.request by loadData; its response is handled in
     * onRequestResult.
     */
    private String indexUrl = "common/mallIndex2_2";

    /**
     * 品牌特卖入口
     */
    private TextView pinPaiEntry;
    /**
     * When true, loadData skips showLoading and stopRefresh calls onRefreshComplete; here only
     * stopRefresh writes it, resetting it to false.
     */
    boolean refreshing = false;

    /**
     * 头部品牌店铺
     */
    private ArrayList<ImageView> brandImages = new ArrayList<ImageView>();

    /**
     * 分类编号
     */
    private String[] cateIds = {"70007", "340034", "450050", "3810382", "450051", "340035"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.market_fragment, null);
        initBaseView(rootView);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View view) {
        ImageView searchImage = (ImageView) view.findViewById(R.id.search_icon);
        searchImage.setOnClickListener(this);
        searchImage.setVisibility(View.VISIBLE);
        view.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        refreshView = (PullToRefreshScrollView) view.findViewById(R.id.refresh_view);
        refreshView.setOnRefreshListener(new PullRefreshListener(this));
        scrollView = refreshView.getRefreshableView();
        refreshView.setPullRefreshEnabled(true);
        // The header is the scroll view's only child, as a ScrollView accepts a single direct
        // child.
        scrollView.addView(createBrandHeader());
        scrollView.setVerticalScrollBarEnabled(false);
        // Cached brands are drawn first so the header is filled while loadData's request is
        // pending; a later success overwrites them.
        loadCachedData();
        loadData();
    }

    /**
     * 创建品牌头部view
     */
    private View createBrandHeader() {
        View brandView = LayoutInflater.from(activity).inflate(R.layout.pinpai_layout, null);
        pinPaiEntry = (TextView) brandView.findViewById(R.id.pinpai_entry);
        pinPaiEntry.setOnClickListener(this);
        // Cleared so a recreated view starts with exactly its own twelve images; renderBrands
        // indexes this list by position, so the order of the adds below is the order brands are
        // bound.
        brandImages.clear();
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image1));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image2));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image3));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image4));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image5));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image6));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image7));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image8));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image9));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image10));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image11));
        brandImages.add((ImageView) brandView.findViewById(R.id.brand_image12));
        for (ImageView img : brandImages)
            img.setOnClickListener(new BrandImageClickListener(this));

        // These six buttons map in onClick, in this order, to cateIds[0] through cateIds[5].
        brandView.findViewById(R.id.btn_meizhuangehu).setOnClickListener(this);
        brandView.findViewById(R.id.btn_yingyangjiankang).setOnClickListener(this);
        brandView.findViewById(R.id.btn_rongbakeji).setOnClickListener(this);
        brandView.findViewById(R.id.btn_muyingyongpin).setOnClickListener(this);
        brandView.findViewById(R.id.btn_riyongbaihuo).setOnClickListener(this);
        brandView.findViewById(R.id.btn_more).setOnClickListener(this);
        return brandView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestResult(ApiResponse response, int id) {
        // Returns before super when the host activity is gone or finishing, so no view or cache
        // work runs after the fragment has left its activity.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        super.onRequestResult(response, id);
        if (response.hasError()) {
            showErrorMessage(response.getErrorMessage());
            // On error the last cached success is rendered again, which also stops a pending
            // refresh and hides loading when a cache exists.
            loadCachedData();
        } else {
            renderBrands(response.getJsonData());
        }
    }

    /**
     * 显示品牌数据并缓存
     */
    private void renderBrands(ApiJsonObject data) {
        // The pull header and loading view are cleared before the status check, so both end even
        // when status is not 1.
        stopRefresh();
        hideLoading();
        // Any status other than 1, including a missing field, which falls back to a default that
        // is not 1, leaves images and cache untouched.
        int status = data.optInt("status", -62);
        if (status == 1) {
            ApiJsonArray brands = data.getObject("data").getArray("brands");
            int length = Math.min(brands.length(), brandImages.size());
            // Entry i is bound to the i-th header image. There are exactly 12 images, so
            // brands beyond the twelfth are not shown.
            for (int i = 0; i < length; i++) {
                ApiJsonObject brandData = brands.getObject(i);
                String brandId = brandData.optString("brandId", "");
                String name = brandData.optString("name", "");
                String imageUrl = brandData.optString("pic", "");
                // The tag joins brandId and name with "="; e.g. brandId 87 and name Foo give
                // "87=Foo", and with both fields missing it is just "=".
                brandImages.get(i).setTag(brandId + "=" + name);
                ImageLoader.displayImage(imageUrl, brandImages.get(i),
                        -1);
            }

            SharedPreferences settings = LiziApplication.getInstance()
                    .getPreferences();
            SharedPreferences.Editor editor = settings.edit();
            // The whole response object is stored, not only the brands, so loadCachedData can feed
            // it back to renderBrands unchanged; rendering from the cache therefore writes the
            // same string again.
            editor.putString("market_value", data.toString());
            // commit writes synchronously on the calling thread, unlike apply.
            editor.commit();
        }
    }

    /**
     * 读取缓存的品牌数据
     */
    private void loadCachedData() {
        String jsonString = LiziApplication.getInstance()
                .getPreferences().getString("market_value", "");
        // An empty or missing key does nothing; text that fails to parse is only logged, leaving
        // the images as they are.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                ApiJsonObject value = new ApiJsonObject(jsonString);
                renderBrands(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadData() {
        super.loadData();

        // Without network any pull refresh is closed and no request is made, so whatever was
        // rendered from the cache stays.
        if (!NetworkUtils.checkNetwork(true)) {
            stopRefresh();
            return;
        }

        // During a pull refresh the pull header is the only progress shown.
        if (!refreshing) {
            showLoading();
        }
        // This fragment is passed as the callback, so the result arrives in onRequestResult.
        ApiClient.request(indexUrl, null, true, 0,
                this);
    }

    private void stopRefresh() {
        // Guarded so onRefreshComplete is called only for a refresh in progress; calls from
        // renderBrands after a normal load do nothing.
        if (refreshing) {
            refreshing = false;
            refreshView.onRefreshComplete();
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        // Ids not listed here, such as the search icon registered in initViews, get no handling in
        // this switch beyond super.onClick.
        switch (v.getId()) {
            case R.id.btn_meizhuangehu:
                openBrandList(cateIds[0]);
                break;
            case R.id.btn_yingyangjiankang:
                openBrandList(cateIds[1]);
                break;
            case R.id.btn_rongbakeji:
                openBrandList(cateIds[2]);
                break;
            case R.id.btn_muyingyongpin:
                openBrandList(cateIds[3]);
                break;
            case R.id.btn_riyongbaihuo:
                openBrandList(cateIds[4]);
                break;
            case R.id.btn_more:
                openBrandList(cateIds[5]);
                break;
            case R.id.pinpai_entry:
                //品牌特卖入口
                Intent intent = new Intent(activity, PinPaiActivity.class);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 打开更多特卖页面
     */
    private void openBrandList(String cateId) {
        Intent intent = new Intent(activity, BrandListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if BrandListActivity is already in the task, the
        // activities above it are finished and that instance receives the intent in onNewIntent
        // instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("cateId", cateId);
        // From this fragment isMore is always true; only cateId varies.
        intent.putExtra("isMore", true);
        startActivity(intent);
    }

}
