/*
 * Shows one bundle offer for a product, lets the user pick a SKU for each product in it, and adds
 * the whole bundle to the cart. readIntent takes the item id, bundle id and index from the intent
 * and then loads the bundle with request code 2. On success, showTaocanDetail fills the price
 * line, the list header and taocanSkus, and bindAdapter then shows them. The buy button checks
 * every selection before sending request code 3, whose answer updates the stored cart id and badge
 * count. A QQ conversation helper is created in onCreate for the service button.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.TaocanSkuAdapter;
import com.lorvalin.app.bean.ItemStock;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.tencent.connect.auth.QQAuth;
import com.tencent.open.wpa.WPA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodTaoCanActivity extends BaseActivity {
    String itemId;
    private String taocanId;
    /**
     * Position of this bundle among the product's bundles; it is -1 when the intent carries none,
     * and only values above 0 change the title.
     */
    private int index = -1;
    private ListView skuListView;
    /**
     * One ItemStock per bundle entry, in server order; stays null when the response has no
     * entries, and is the list the adapter shows.
     */
    private ArrayList<ItemStock> taocanSkus;
    private TaocanSkuAdapter skuAdapter;
    private TextView priceText;

    private QQAuth tencentAuth;
    // QQ客服
    private WPA wpaHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_tao_can);
        initTencent();
        initViews();
        // readIntent comes last because it starts the network load, whose result needs the views
        // bound in initViews.
        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        itemId = intent.getStringExtra("itemId");
        taocanId = intent.getStringExtra("taocanId");
        index = intent.getIntExtra("index", -1);
        checkNetworkAndLoad();
    }

    void initViews() {
        initTitleBar();
        titleText.setText(R.string.buy_taocan);
        skuListView = (ListView) findViewById(R.id.taocan_sku_list);

        findViewById(R.id.buy_button).setOnClickListener(this);
        findViewById(R.id.kefu_button).setOnClickListener(this);

        priceText = (TextView) findViewById(R.id.taocan_price_tv);
    }

    private void showTaocanDetail(JsonObjectWrapper result) {
        // A missing "details" counts as an empty array. An empty
        // array leaves the buy bar hidden and taocanSkus null.
        JSONArray data = result.optJSONArray("details");
        int length = data == null ? 0 : data.length();
        if (length != 0) {
            findViewById(R.id.taocan_buy_layout).setVisibility(View.VISIBLE);
            long taocanPrice = result.optLong("taocanPrice");

            // Prices are in cents, e.g. 12999 shows as 129.99,
            // and the savings line uses the same float division.
            String priceStr = getString(R.string.taocan_price, NetworkUtils.formatPrice(taocanPrice / 100f));
            SpannableStringBuilder ssPriceStr = new SpannableStringBuilder(priceStr);
            // Colors the text from offset 4 to the end of the formatted price string with the app
            // style color.
            ssPriceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_style_color)), 4, priceStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            priceText.setText(ssPriceStr);

            long liziPrice = result.optLong("liziPrice");

            String taocanTitle = result.optString("title", getString(R.string.lz_str_taocan));

            // The saving is the regular price minus the bundle price in cents, e.g. 15000 - 12999
            // = 2001, shown as 20.01.
            addDifferHeader(liziPrice - taocanPrice, taocanTitle);


            taocanSkus = new ArrayList<ItemStock>(length);
            for (int i = 0; i < length; i++) {
                JSONObject skuItem = data.optJSONObject(i);
                taocanSkus.add(new ItemStock(skuItem));
            }
        }
    }

    private void addDifferHeader(long differPrice, String taocanTitle) {
        LinearLayout headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_goods_taocan_header, null, false);
        TextView differText = (TextView) headerLayout.findViewById(R.id.taocan_differ_tv);

        // A zero or negative saving hides the saving line.
        if (differPrice <= 0) {
            differText.setVisibility(View.GONE);
        } else {
            differText.setVisibility(View.VISIBLE);
            differText.setText(getString(R.string.taocan_differ, NetworkUtils.formatPrice(differPrice / 100f)));
        }

        TextView titleText = (TextView) headerLayout.findViewById(R.id.taocan_title_tv);

        if (index > 0) {
            titleText.setText(getString(R.string.taocan_title, index, taocanTitle));
        } else {
            titleText.setText(taocanTitle);
        }

        // The header is added here, before bindAdapter calls setAdapter, an order older ListView
        // versions require.
        skuListView.addHeaderView(headerLayout);
    }

    private void bindAdapter() {
        skuAdapter = new TaocanSkuAdapter(context, getLayoutInflater(), taocanSkus);

        skuAdapter.setSkuListener(new TaocanSkuListener(this));
        skuListView.setAdapter(skuAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_button:
                if (validateSkus()) {
                    addToCart();
                }
                break;
            case R.id.kefu_button:
                contactKefu();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void initTencent() {
        // Creates the QQ auth instance and the WPA helper that contactKefu uses.
        tencentAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
        wpaHelper = new WPA(this, tencentAuth.getQQToken());
    }

    private void contactKefu() {
        // A non-zero return code means the conversation did not start, and the code is shown in a
        // toast.
        int ret = wpaHelper.startWPAConversation(getString(R.string.qq_kefu),
                getString(R.string.taocan_kefu_url, taocanId, itemId));
        if (ret != 0) {
            Toast.makeText(getApplicationContext(), "start WPA conversation failed. error:" + ret, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void checkNetworkAndLoad() {
        super.checkNetworkAndLoad();
        // requestData is sent only when the network check passes.
        if (NetworkUtils.isNetworkAvailable(true)) {
            requestData();
        }
    }

    @Override
    public void requestData() {
        RequestParams params = new RequestParams();
        params.put("itemId", itemId);
        params.put("taocanId", taocanId);
        ApiClient.request("item/taocanShow", params, 2, this);
    }

    private boolean validateSkus() {
        boolean canBuy = false;
        // A null array or any empty entry means at least one product has no SKU chosen; both cases
        // show the same toast and block the purchase.
        String[] cartSkuArray = skuAdapter.getSelectedSkuIds(true);
        if (cartSkuArray != null) {
            for (String sku : cartSkuArray) {
                if (TextUtils.isEmpty(sku)) {
                    showToast(R.string.goods_sku_no_choice);
                    return false;
                }
            }
            canBuy = true;
        } else {
            showToast(R.string.goods_sku_no_choice);
        }

        return canBuy;
    }

    private void addToCart() {
        if (NetworkUtils.isNetworkAvailable(true)) {
            showProgress();

            RequestParams params = new RequestParams();
            // The application's current cart id is sent so the bundle goes into that cart.
            params.put("cartId", LiziApplication.getInstance().getShopCartId());
            params.put("taocanId", taocanId);
            String[] cartSkuArray = skuAdapter.getSelectedSkuIds(true);
            int size = cartSkuArray.length;
            // Selections become numbered parameters starting at 1, e.g. three selections give
            // skuId1, skuId2 and skuId3.
            for (int i = 0; i < size; i++) {
                params.put("skuId" + String.valueOf(i + 1), cartSkuArray[i]);
            }

            // Every bundle purchase sends type 2 and a quantity of 1.
            params.put("type", String.valueOf(2));
            params.put("num", String.valueOf(1));

            ApiClient.request("cart/taocanBuy", params, 3, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the list and releases the adapter so neither outlives the screen.
        if (taocanSkus != null) {
            taocanSkus.clear();
            taocanSkus = null;
        }

        if (skuAdapter != null) {
            skuAdapter.release();
            skuAdapter = null;
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        if (this == null || isFinishing()) {
            return;
        }

        super.onRequestResult(response, requestCode);
        if (requestCode == 2) {
            if (response.isFailed()) {
                showToast(response.getErrorMessage());
            } else {
                showTaocanDetail(response.getData());
                // bindAdapter runs after showTaocanDetail, so the header is added before
                // setAdapter and taocanSkus is already filled.
                bindAdapter();
            }
        } else if (requestCode == 3) {
            if (response.isFailed()) {
                showToast(response.getErrorMessage());
            } else {
                showToast(R.string.add_to_car_success);
                JSONObject data = response.getData().optJSONObject("data");
                if (data != null) {
                    LiziApplication app = LiziApplication.getInstance();
                    String cartId = data.optString("cartId");
                    // A new cart id is stored only when the server sent a non-empty one; otherwise
                    // the previous cart id stays.
                    if (!TextUtils.isEmpty(cartId)) {
                        app.setShopCartId(cartId);
                    }
                    // A missing cartNum defaults to -1, so the badge changes only for a positive
                    // count.
                    int badgeCount = data.optInt("cartNum", -1);
                    if (badgeCount > 0) {
                        app.setBadgeCount(badgeCount);
                    }
                }
            }
        }
    }
}
