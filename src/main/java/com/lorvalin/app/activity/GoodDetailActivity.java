/*
 * Shows one product's detail page and lets the user buy it, favorite it, share it or contact
 * customer service. Loading starts from the item id, taken from a deep-link path or an intent
 * extra. Request code 4 fetches the product, and only after it succeeds does animateCartIcon build
 * the two stacked fragments and the buy bar; loadStoreInfoAndComments then fires requests 11 to
 * 14, whose results fill the first fragment. Favorite toggling uses requests 6 (add) and 5
 * (remove). Every response comes back through onRequestResult, which dispatches on the request
 * code, while inherited fields such as itemId, canBuy, endTime and buyButton are shared with the
 * parent's purchase logic.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.ActivityBean;
import com.lorvalin.app.bean.CategoryBrandInfo;
import com.lorvalin.app.bean.CustomerServiceInfo;
import com.lorvalin.app.bean.FirstComment;
import com.lorvalin.app.bean.GoodsBean;
import com.lorvalin.app.fragment.DetailVerticalFragment1;
import com.lorvalin.app.fragment.DetailVerticalFragment2;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.DetailDragLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodDetailActivity extends BuyActivity implements View.OnClickListener {

    private GoodsBean goodsBean; // 保存着一个商品的基本信息
    private View collectView, shareView;
    private View cartView;
    private DetailVerticalFragment1 verticalFragment1;
    DetailVerticalFragment2 verticalFragment2;
    DetailDragLayout dragLayout;
    private LinearLayout errorLayout;
    private TextView errorText;
    /**
     * Mirrors the server's favorite state; onCollectClick reads it to choose between the add and
     * delete requests, and each path that changes it also updates collectView's selected state.
     */
    private boolean isCollected = false;

    // 客服
    private CustomerServiceInfo customerService;
    private FirstComment firstComment;

    /**
     * Two-method callback, one method per detail page, each receiving an index.
     */
    public static interface ItemSwitchListener {
        void onSwitchFirst(int index);

        void onSwitchSecond(int index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_detail);
        // parseItemId must run before the first load because requestData sends itemId.
        parseItemId();
        initViews();
        checkNetworkAndLoad();
    }

    @Override
    public void checkNetworkAndLoad() {
        super.checkNetworkAndLoad();
        // Without a network the error view is shown with a click listener, so tapping it calls
        // checkNetworkAndLoad again instead of a request being sent now.
        if (!NetworkUtils.isNetworkAvailable()) {
            showError(true, getString(R.string.no_available_network), true);

        } else {
            requestData();
        }
    }

    @Override
    public void requestData() {
        super.requestData();

        RequestParams params = new RequestParams();
        params.put("itemId", String.valueOf(itemId));

        // Request code 4 routes the answer to the product branch of onRequestResult.
        ApiClient.request("item/showNew", params, true, 4, this);
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {

        // Responses can arrive after the user has left the screen; a finishing activity ignores
        // them so no views or fragments are touched.
        if (this == null || isFinishing()) {
            return;
        }
        super.onRequestResult(response, requestCode);
        if (requestCode == 4) {
            if (response.isFailed()) {
                showError(true, response.getErrorMessage(), true);//获取商品信息失败，页面点击刷新
            } else {
                showError(false, null, false);
                // The bean must be set before animateCartIcon, which reads it throughout; that
                // method also creates verticalFragment1, so requests 11 to 14 are sent only
                // afterwards and the fragment exists when their results call into it.
                goodsBean = new GoodsBean(response.getData());
                animateCartIcon();
                loadStoreInfoAndComments();
            }
        } else if (requestCode == 5) {
            if (response.isFailed()) {
                // Code -4 also opens the login screen besides the toast; -20 and -21 only show
                // their own messages, and any other code shows a generic removal failure.
                switch (response.getCode()) {
                    case -4:
                        showToast(R.string.status_f4);
                        openLogin();
                        break;
                    case -20:
                        showToast(R.string.status_f20);
                        break;
                    case -21:
                        showToast(R.string.status_f21);
                        break;
                    default:
                        showToast(R.string.decollect_fail);
                        break;
                }
            } else {
                onDecollectSuccess(response.getData());
            }
        } else if (requestCode == 6) {
            if (response.isFailed()) {
                switch (response.getCode()) {
                    case -4:
                        showToast(R.string.status_f4);
                        openLogin();
                        break;
                    case -20:
                        showToast(R.string.status_f20);
                        break;
                    // When adding, -21 is treated as the item already being a favorite: local
                    // state and the icon switch to collected while its message is shown.
                    case -21:
                        isCollected = true;
                        collectView.setSelected(true);
                        showToast(R.string.status_f21);
                        break;
                    default:
                        showToast(R.string.collect_fail);
                        break;
                }
            } else {
                onCollectSuccess(response.getData());
            }
        } else if (requestCode == 11) {
            // Requests 11 to 14 fail silently; the fragment simply never receives that section.
            if (!response.isFailed()) {
                customerService = new CustomerServiceInfo(response.getData());
                verticalFragment1.setCustomerService(customerService);
            }
        } else if (requestCode == 12) {
            if (!response.isFailed()) {
                firstComment = new FirstComment(response.getData());
                verticalFragment1.setFirstComment(firstComment);
            }
        } else if (requestCode == 13) {
            if (!response.isFailed()) {
                JsonObjectWrapper jsonObjectWrapper = response.getData();
                List<ActivityBean> activityBeans = new ArrayList<ActivityBean>();
                // A missing "model" array yields an empty list, which is still passed to the
                // fragment.
                SafeJsonArray safeJsonArray = jsonObjectWrapper.getSafeJSONArray("model");
                if (safeJsonArray != null) {
                    for (int i = 0; i < safeJsonArray.length(); i++) {
                        activityBeans.add(new ActivityBean(safeJsonArray.getSafeJSONObject(i)));
                    }
                }
                verticalFragment1.setActivities(activityBeans);
            }
        } else if (requestCode == 14) {
            if (!response.isFailed()) {
                JsonObjectWrapper jsonObjectWrapper = response.getData();
                JsonObjectWrapper dataJsonObject = jsonObjectWrapper.getSafeJSONObject("model");
                CategoryBrandInfo categoryBrandInfo = new CategoryBrandInfo(dataJsonObject);
                verticalFragment1.setCategoryBrand(categoryBrandInfo);
            }
        }
    }


    /**
     * Sends four independent requests for the same item; their answers may arrive in any order,
     * and each one updates a separate part of verticalFragment1.
     */
    private void loadStoreInfoAndComments() {
        RequestParams params = new RequestParams();
        params.put("itemId", String.valueOf(itemId));
        ApiClient.request("item/storeInfo", params, true, 11, this);

        RequestParams params1 = new RequestParams();
        params1.put("itemId", String.valueOf(itemId));
        ApiClient.request("item/firstComment", params1, true, 12, this);

        RequestParams params2 = new RequestParams();
        params2.put("itemId", String.valueOf(itemId));
        ApiClient.request("item/activity", params2, true, 13, this);

        RequestParams params3 = new RequestParams();
        params3.put("itemId", String.valueOf(itemId));
        ApiClient.request("item/recommend", params3, true, 14, this);
    }

    private void parseItemId() {
        Intent intent = getIntent();
        Uri uri = getIntent().getData();
        if (uri != null) {
            String path = uri.getPath();
            // Takes the id from a path such as "/shop/product-ab12.html", giving "ab12"; only
            // lowercase letters and digits match, and with several matches the loop keeps the last
            // one. A URI without a match leaves itemId unchanged.
            Pattern pattern = Pattern.compile("product-([0-9a-z]+)\\.html");
            Matcher matcher = pattern.matcher(path);
            while (matcher.find()) {
                itemId = matcher.group(1);
            }
        } else {
            itemId = intent.getStringExtra("itemId");
        }
    }

    /**
     * Marks the product as no longer purchasable: endTime becomes -1, canBuy false, and the buy
     * button, if already bound, is made unclickable with the end-of-sale text and the disabled
     * background.
     */
    public void addToLocalCart() {
        endTime = -1L;
        canBuy = false;

        Resources res = getResources();

        if (buyButton != null) {
            buyButton.setClickable(false);
            buyButton.setText(res.getString(R.string.goods_time_end_hint_2));
            buyButton.setBackgroundResource(R.drawable.cart_disable);
        }
    }

    /**
     * Runs on each successful product response and sets up the page from goodsBean: purchase
     * fields for the parent class, both fragments, the page-switch listener, the buy button text,
     * and the share and favorite icons.
     */
    protected void animateCartIcon() {

        dragLayout = (DetailDragLayout) findViewById(R.id.draglayout);
        cartNum = goodsBean.getCartNum();
        // Only more than one SKU counts as a choice to make; a count of 0 or 1 leaves hasSku
        // false.
        hasSku = goodsBean.getSkuCount() > 1;
        skuId = goodsBean.getSkuId();
        activityCode = goodsBean.getActivityCode();

        verticalFragment1 = new DetailVerticalFragment1();
        verticalFragment1.setGoodsBean(goodsBean);

        verticalFragment2 = new DetailVerticalFragment2();

        // The description URL uses a stored API base when one exists, otherwise a built-in
        // default; the item id and a debug flag are appended as query parameters.
        String requestDomain = SharedPrefs.getString("http_url_methon", "");

        if (TextUtils.isEmpty(requestDomain)) {
            requestDomain = "https://api.shop.example/0.7/";
        }
        String url = requestDomain + "item/description?itemId=" + goodsBean.getItemId() + "&debug=true";
        verticalFragment2.loadDescription(url, itemId);

        // The server sends the end time in seconds; multiplying by 1000L in long arithmetic turns,
        // for example, 1500 into 1500000 milliseconds without int overflow.
        endTime = goodsBean.getEndTime() * 1000L;

        // commitAllowingStateLoss lets the transaction go through even when the response arrives
        // after the activity saved its state, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().add(R.id.first, verticalFragment1).add(R.id.second, verticalFragment2)
                .commitAllowingStateLoss();
        DetailSwitchListener itemSwitchListener = new DetailSwitchListener(this);
        verticalFragment1.setItemSwitchListener(itemSwitchListener);
        verticalFragment2.setItemSwitchListener(itemSwitchListener);
        dragLayout.setLayoutSwitchIntf(itemSwitchListener);
        dragLayout.setAllowDrag(true);

        String buyText = getString(R.string.add_to_car);

        // Three cases: stock above zero with status 2 allows buying with the add-to-cart label; no
        // stock shows the out-of-stock label; stock with any other status shows the server's
        // status text, falling back to the out-of-stock label when that text is empty.
        if (goodsBean.getStock() > 0 && 2 == goodsBean.getStatus()) {
            canBuy = true;
        } else if (goodsBean.getStock() <= 0) {
            buyText = getString(R.string.storage_count_zero);
            canBuy = false;
        } else {
            buyText = goodsBean.getStatusText();
            if (TextUtils.isEmpty(buyText)) {
                buyText = getString(R.string.storage_count_zero);
            }
            canBuy = false;
        }

        updateBuyButton(buyText);
        nalaPrice = goodsBean.getPrice();
        // The comment detail opened from the comment list reads the goods from this screen's extras.
        getIntent().putExtra("googsTitle", goodsBean.getName()).putExtra("googsPic", goodsBean.getImageUrls().split(",")[0])
                .putExtra("nalaPrice", nalaPrice);

        findViewById(R.id.goods_detail_buy_layout).setVisibility(View.VISIBLE);

        // Replaces the id parsed from the link or extra with the one the server returned, so later
        // favorite, share and service calls use it.
        itemId = goodsBean.getItemId();
        shareView.setVisibility(View.VISIBLE);
        collectView.setVisibility(View.VISIBLE);

        // Favorite state 1 means collected; any other value is treated as not collected.
        if (goodsBean.getFavoriteState() == 1) {
            isCollected = true;
        } else {
            isCollected = false;
        }
        collectView.setSelected(isCollected);

    }

    @Override
    void initViews() {
        super.initViews();
        buyButton = (Button) findViewById(R.id.buy_button);
        loadCartAnimation(true);

        cartIcon = (ImageView) findViewById(R.id.goods_pic_imageview);
        updateCartBadge();

        errorLayout = (LinearLayout) findViewById(R.id.error_info_layout);

        errorText = (TextView) findViewById(R.id.error_textView);
        // Clicks from the service, buy, favorite, share and cart views all arrive in this
        // activity's onClick.
        findViewById(R.id.kefu_button).setOnClickListener(this);
        findViewById(R.id.buy_button).setOnClickListener(this);

        collectView = findViewById(R.id.shoucang_imageView);
        shareView = findViewById(R.id.detail_share);
        collectView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        cartView = findViewById(R.id.cart_button);
        cartView.setOnClickListener(this);

        removeItem();

    }

    @Override
    protected void writeIntent(Intent intent) {
        super.writeIntent(intent);
        // activityCode is set from the product in animateCartIcon; for code 21 an extra flag is
        // added to intents written by the parent class.
        if (activityCode == 21) {
            intent.putExtra("detail_60second", "true");
        }
    }


    @Override
    protected void loadData() {

    }

    @Override
    public void onBackPressed() {
        // While the drag layout shows a later page, back returns to the first page instead of
        // closing the screen.
        if (dragLayout != null && dragLayout.getCurrentDisplayIndex() > 0) {
            dragLayout.switchToIndex(0);
        } else {
            super.onBackPressed();
        }
    }

    private void showError(boolean isShowError, String error, boolean needClick) {
        errorLayout.setVisibility(isShowError ? View.VISIBLE : View.GONE);
        if (isShowError) {
            errorText.setText(error);
            // With needClick false the listener is removed, so an error text left from an earlier
            // state cannot trigger a reload.
            errorText.setOnClickListener(needClick ? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_button:
                // 购买 或者 加入购物车
                MobclickAgent.onEvent(context, "\u5546\u54c1\u8be6\u60c5_\u52a0\u5165\u8d2d\u7269\u8f66");
                // The buy action itself is handled by the parent class after the analytics event.
                super.onClick(v);
                break;
            case R.id.kefu_button:
                MobclickAgent.onEvent(context, "\u5546\u54c1_\u5ba2\u670d\u70b9\u51fb");
                // Before request 11 succeeds there is no service info and the tap does nothing.
                if (customerService != null) {
                    NetworkUtils.openCustomerService(customerService.getServiceId(), customerService.getServiceName(),
                            itemId);
                }
                break;
            case R.id.shoucang_imageView:
                MobclickAgent.onEvent(context, "\u5546\u54c1\u8be6\u60c5\u9875_\u6536\u85cf\u70b9\u51fb");
                onCollectClick();
                break;
            case R.id.detail_share:
                if (goodsBean != null) {
                    MobclickAgent.onEvent(this, "\u5546\u54c1\u8be6\u60c5_\u5546\u54c1\u5206\u4eab");
                    // The bitmap is not put in the intent; it is stored in the application's data
                    // provider under the current time in milliseconds, and that same timestamp is
                    // passed as an extra so ShareActivity can look it up.
                    Bitmap b = verticalFragment1.getShareBitmap();
                    long am = System.currentTimeMillis();
                    LiziApplication.getInstance().getDataProvider().put(Long.valueOf(am), b);
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_rob_type", 112);
                    intent.putExtra("intent_key_rob_good_name", goodsBean.getName());
                    intent.putExtra("intent_key_rob_good_short_name", goodsBean.getShortName());
                    intent.putExtra("intent_key_rob_good_price", goodsBean.getPrice());
                    intent.putExtra("intent_key_rob_good_id", goodsBean.getItemId());
                    intent.putExtra("intent_key_rob_good_time", am);
                    // Image URLs are comma-separated; only the first is shared, and the extra is
                    // left out when the string is empty.
                    String name = goodsBean.getImageUrls();
                    if (!TextUtils.isEmpty(name)) {
                        String[] na = name.split(",");
                        intent.putExtra("key_rob_img_url", na[0]);
                    }
                    intent.setClass(this, ShareActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.cart_button:
                MobclickAgent.onEvent(this, "\u5546\u54c1_\u4e34\u65f6\u8d2d\u7269\u8f66\u70b9\u51fb");
                openCart();
                break;
            case R.id.error_textView:
                // 重新刷新
                checkNetworkAndLoad();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void onCollectClick() {
        // 收藏/取消收藏

        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        showProgress();
        if (isCollected) {
            removeFavorite();
        } else {
            addFavorite();
        }
    }

    private void addFavorite() {
        // 收藏
        RequestParams params = new RequestParams();
        params.put("itemId", itemId);
        // Request codes 6 and 5 select the add and remove branches in onRequestResult.
        ApiClient.request("favorite/addFav", params, 6, this);
    }

    private void removeFavorite() {
        // 取消收藏
        RequestParams params = new RequestParams();
        params.put("itemId", itemId);
        ApiClient.request("favorite/delete", params, 5, this);
    }

    private void onCollectSuccess(JsonObjectWrapper result) {
        // 收藏成功
        isCollected = true;
        showToast(R.string.collect_success);
        collectView.setSelected(true);

        // A successful add sets result code 0 and a successful removal sets 2, so the calling
        // screen can tell whether the item is still a favorite.
        setResult(isCollected ? 0 : 2);
    }

    private void onDecollectSuccess(JsonObjectWrapper result) {
        // 取消收藏
        isCollected = false;
        showToast(R.string.decollect_success);
        collectView.setSelected(false);

        setResult(isCollected ? 0 : 2);
    }

    // 打开登录页面
    protected void openLogin() {
        startActivity(new Intent(GoodDetailActivity.this, LoginActivity.class));
    }

}
