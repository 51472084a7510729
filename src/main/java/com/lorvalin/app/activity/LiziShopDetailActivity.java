/*
 * Shows one shop's profile. onCreate reads the shop id and store number from the launching intent,
 * and initViews binds the views and sends the store/info request. handleResponse passes a
 * successful reply to showStoreInfo, which fills the header fields and the label strip. The back,
 * search and customer-service buttons are handled in onClick. storeInfo stays null until a reply
 * has been shown, so the customer-service button only logs an analytics event before that.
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
import com.lorvalin.app.bean.StoreInfo;
import com.lorvalin.app.bean.SkuData;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.SkuLayout;
import com.lorvalin.app.views.LzCircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LiziShopDetailActivity extends BaseActivity {
    private RelativeLayout backLayout = null;
    private ImageView serviceButton = null, searchButton = null;
    private TextView titleView = null;

    private LzCircleImageView avatarView = null;
    private TextView shopNameView = null, fansCountView = null, shopDescView = null, locationView = null, salesView = null, scoreView = null, priceView = null;
    private RatingBar ratingBar = null;
    private SkuLayout labelLayout;

    /**
     * Holds the SkuData entries built from the store's labels; showStoreInfo replaces it with a
     * new list on every call.
     */
    private ArrayList skuDatas;

    private ScrollView scrollView;

    /**
     * Sent as the "id" parameter of the store request and forwarded to the search screen; it stays
     * empty when the intent lacks the extra.
     */
    public String shopId = "";
    /**
     * Passed to customer service in onClick; it stays empty when the intent lacks the
     * "shopStoreNum" extra.
     */
    public String storeNum = "";
    /**
     * Set by showStoreInfo; onClick checks it for null, so customer service opens only after the
     * store has loaded.
     */
    private StoreInfo storeInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);

        if (getIntent().hasExtra("shopIdStr")) {
            shopId = getIntent().getExtras().getString("shopIdStr");
        }
        if (getIntent().hasExtra("shopStoreNum")) {
            storeNum = getIntent().getExtras().getString("shopStoreNum");
        }
        // initViews must run before setClickListeners, because the listeners are attached to the
        // views that initViews looks up.
        initViews();
        setClickListeners();
    }

    void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        serviceButton = (ImageView) findViewById(R.id.image_button_service);
        searchButton = (ImageView) findViewById(R.id.serch_button);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.shop_title));
        avatarView = (LzCircleImageView) findViewById(R.id.shop_avatar_view);
        shopNameView = (TextView) findViewById(R.id.shop_name_view);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        fansCountView = (TextView) findViewById(R.id.fans_count_view);
        shopDescView = (TextView) findViewById(R.id.shop_desc_view);
        locationView = (TextView) findViewById(R.id.location_view);
        salesView = (TextView) findViewById(R.id.sales_view);
        scoreView = (TextView) findViewById(R.id.score_view);
        priceView = (TextView) findViewById(R.id.price_view);

        labelLayout = (SkuLayout) findViewById(R.id.scroll_label_layout);
        scrollView = (ScrollView) findViewById(R.id.outter_scroll);
        labelLayout.setScrollView(scrollView);

        // The loading indicator is shown before the request; loadStoreInfo hides it itself when
        // there is no network, because no response will arrive to end it.
        showLoading();
        loadStoreInfo();
    }

    public void setClickListeners() {
        backLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
    }

    /**
     * 请求店铺信息
     */
    public void loadStoreInfo() {
        // Without network no request is sent, so the loading indicator is hidden here instead of
        // after a reply.
        if (NetworkUtils.checkNetwork(true)) {
            RequestParams rqParams = new RequestParams();
            rqParams.put("id", shopId);
            // The reply comes back to this activity's handleResponse with request type 0.
            ApiClient.request("store/info", rqParams, true, 0, this);
        } else
            hideLoading();
    }

    @Override
    public void handleResponse(ApiResponse response, int requestType) {
        if (this == null || isFinishing()) return;
        super.handleResponse(response, requestType);
        if (response.hasError()) {
            showMessage(response.getErrorMessage());
        } else {
            showStoreInfo(response.getJson());
        }
    }


    public void showStoreInfo(ApiJsonObject jsonObject) {
        // All store fields are read from the "storeInfo" object nested inside the reply.
        storeInfo = new StoreInfo(jsonObject.getObject("storeInfo"));
        ImageLoader.displayImage(storeInfo.getAvatarUrl(), avatarView, R.drawable.product_list_default);
        shopNameView.setText(storeInfo.getName());
        // The rating is converted to a float through its string form, so a rating of 4.5 becomes
        // 4.5f for the bar.
        ratingBar.setRating(Float.parseFloat(String.valueOf(storeInfo.getRating())));
        fansCountView.setText(storeInfo.getFansCount() + "粉丝");
        shopDescView.setText(storeInfo.getDescription());
        locationView.setText(storeInfo.getProvince() + "·" + storeInfo.getCity());
        salesView.setText(String.valueOf(storeInfo.getSales()));
        scoreView.setText(getResources().getString(R.string.shop_sn));
        // The price is divided by 100.0 for display, so a stored 1999 shows as 19.99.
        priceView.setText(String.valueOf(storeInfo.getPrice() / 100.0));

        List<String> list = storeInfo.getLabels();
        skuDatas = new ArrayList<SkuData>();
        // Each label is paired with an id made by joining its index three times, e.g. index 2
        // gives "222" and index 10 gives "101010".
        for (int i = 0; i < list.size(); i++) {
            skuDatas.add(new SkuData(i + "" + i + i, list.get(i)));
        }
        labelLayout.setSkuDatas(skuDatas);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.image_button_service:
                MobclickAgent.onEvent(context, "小能客服点击");
                // Before the store reply arrives, storeInfo is null and the tap is only logged.
                if (storeInfo != null) {
                    String str = storeInfo.getName();
                    // A null store name is replaced by a fixed placeholder name before customer
                    // service is opened.
                    if (str == null) {
                        str = "示例商城";
                    }
                    NetworkUtils.openCustomerService(storeNum, str, NetworkUtils.getCustomerServiceParam());
                }
                break;
            case R.id.serch_button:
                Intent searchIntent = new Intent(this, LiziShopSeachActivity.class);
                searchIntent.putExtra("shopIdStr", shopId);
                startActivity(searchIntent);
                // This screen finishes when the search screen starts, so going back from search
                // does not return here.
                finish();
                break;
            default:
                break;
        }
    }
}
