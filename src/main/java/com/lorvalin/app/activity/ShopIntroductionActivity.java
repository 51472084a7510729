/*
 * Shows a store's profile page: it reads the store id and store number from the launching intent,
 * fetches the store's info once and fills the header, stats and tag list from the reply. initViews
 * must run before the request because showShopInfo writes straight into the views it finds. The
 * fetched StoreSummary is kept so the chat button can use the store's name, and the search button
 * passes the store id on to ShopSearchActivity.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.SkuData;
import com.lorvalin.app.bean.StoreSummary;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.CircleImageView;
import com.lorvalin.app.views.SkuLayout;

import java.util.ArrayList;
import java.util.List;

public class ShopIntroductionActivity extends BaseActivity {

    // 顶部布局
    private RelativeLayout arrowLayout = null;
    private ImageView talkImageView = null;
    private ImageView searchImageView = null;
    private TextView centerTextView = null;

    private CircleImageView shopImage = null;
    private TextView shopNameText = null;
    private RatingBar ratingBar = null;
    private TextView fansNumText = null;
    private TextView dateText = null;
    private TextView addressText = null;
    private TextView allNumText = null;
    private TextView returnGoodsText = null;
    private TextView bondText = null;

    private SkuLayout skuListLayout;
    private ArrayList<SkuData> skuDataList;
    private ScrollView skuScrollView;

    /**
     * shopId selects the store for the info request and the search screen; shopStoreNum is the
     * chat target. Both stay empty when their extras are absent.
     */
    public String shopId = "";
    public String shopStoreNum = "";

    /**
     * Null until the info reply arrives; the chat button does nothing until then.
     */
    private StoreSummary shopInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_introduction);
        if (getIntent().hasExtra("shopIdStr"))
            shopId = getIntent().getExtras().getString("shopIdStr");
        if (getIntent().hasExtra("shopStoreNum"))
            shopStoreNum = getIntent().getExtras().getString("shopStoreNum");
        initViews();
        setListeners();
    }

    void initViews() {
        arrowLayout = (RelativeLayout) findViewById(R.id.arrow_layout);
        talkImageView = (ImageView) findViewById(R.id.iv_talk);
        searchImageView = (ImageView) findViewById(R.id.iv_seach);
        centerTextView = (TextView) findViewById(R.id.center_textview);
        centerTextView.setText(getResources().getString(R.string.shop_detail));

        shopImage = (CircleImageView) findViewById(R.id.shop_img);
        shopNameText = (TextView) findViewById(R.id.text_shopname);
        ratingBar = (RatingBar) findViewById(R.id.shop_ratingBar);
        fansNumText = (TextView) findViewById(R.id.text_shopfansnum);
        dateText = (TextView) findViewById(R.id.tv_date);
        addressText = (TextView) findViewById(R.id.tv_address);
        allNumText = (TextView) findViewById(R.id.tv_shopallnum);
        returnGoodsText = (TextView) findViewById(R.id.tv_returngoods);
        bondText = (TextView) findViewById(R.id.tv_bond);

        skuListLayout = (SkuLayout) findViewById(R.id.sku_list_layoutgood);
        skuScrollView = (ScrollView) findViewById(R.id.sku_scgood);
        skuListLayout.setScrollView(skuScrollView);
        // The request starts only after every view is found, since its reply fills them.
        requestShopInfo();
    }

    public void setListeners() {
        arrowLayout.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
        talkImageView.setOnClickListener(this);

    }

    /**
     * 请求店铺信息
     */
    public void requestShopInfo() {
        // With no network nothing is requested and the page keeps its layout defaults.
        if (NetworkUtils.checkNetwork(true)) {
            RequestParams params = new RequestParams();
            params.put("id", shopId);
            ApiClient.requestWithFlag("store/info", params, true, 0, this);
        } else {
            hideLoading();
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestType) {
        if (this == null || isFinishing()) return;
        super.onRequestResult(response, requestType);
        if (response.hasError()) {
            showToast(response.getErrorMessage());
        } else {
            // Only the content object is passed on; showShopInfo reads a "storeInfo" object inside
            // it.
            showShopInfo(response.getContent());
        }
    }

    public void showShopInfo(JsonObjectWrapper response) {
        shopInfo = new StoreSummary(response.getJsonObject("storeInfo"));
        ImageLoader.display(shopInfo.getLogoUrl(), shopImage, R.drawable.imagedefault_small);
        shopNameText.setText(shopInfo.getName());
        // The rating goes through its string form to become the float the RatingBar needs.
        ratingBar.setRating(Float.parseFloat(String.valueOf(shopInfo.getRating())));
        fansNumText.setText(shopInfo.getFansCount() + "粉丝");
        dateText.setText(shopInfo.getOpenDate());
        addressText.setText(shopInfo.getProvince() + "·" + shopInfo.getCity());
        allNumText.setText(String.valueOf(shopInfo.getItemCount()));
        returnGoodsText.setText(getResources().getString(R.string.baifenbi));
        // The bond is divided by 100 for display, so 12345 shows as "123.45" and 500 as "5.0".
        bondText.setText(String.valueOf(shopInfo.getBond() / 100.0));

        List<String> skuList = shopInfo.getTags();
        skuDataList = new ArrayList<SkuData>();
        for (int i = 0; i < skuList.size(); i++) {
            // Each tag's id is its index written three times, so index 2 gives "222" and index 12
            // gives "121212".
            skuDataList.add(new SkuData("" + i + i + i, skuList.get(i)));
        }

        skuListLayout.setSkuDatas(skuDataList);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.arrow_layout:
                finish();
                break;
            case R.id.iv_seach:
                Intent intent = new Intent(ShopIntroductionActivity.this,
                        ShopSearchActivity.class);
                intent.putExtra("shopIdStr", shopId);
                startActivity(intent);
                // This page closes once the search screen opens, so going back skips it.
                finish();
                break;
            case R.id.iv_talk:
                // 给商家发消息
                if (shopInfo != null) {
                    String storeName = shopInfo.getName();
                    if (storeName == null) {
                        // A generic customer-service name is used when the store has no name.
                        storeName = "店铺客服";
                    }
                    // The chat is opened with the store number rather than shopId, along with the
                    // current user's id.
                    NetworkUtils.openChat(shopStoreNum, storeName, NetworkUtils.getCurrentUserId());
                }
                break;
        }
    }

}
