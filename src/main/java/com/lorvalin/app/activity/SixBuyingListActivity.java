/*
 * Shows a pull-to-refresh list of timed promo items fetched from "common/minuteItemList" and lets
 * the user buy from it. A load goes from checkNetworkAndLoad to requestList, and the reply comes
 * back through onRequestResult code 2 into bindItems. bindItems fills items and the countdownItems
 * subset, and posts pollRunnable when any item is counting down. A buy click goes through
 * onItemBuyClick: items with SKUs open SkuActivity for request 100, and the chosen skuId comes
 * back in onActivityResult; both paths then post reloadRunnable. Responses with request code 3
 * report the order outcome, and selectedItem links a click to these later callbacks.
 */
package com.lorvalin.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.SixBuyingAdapter;
import com.lorvalin.app.bean.PromoItem;
import com.lorvalin.app.bean.SixBuyingItem;
import com.lorvalin.app.bean.SkuData;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.listener.ItemBuyListener;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.receiver.NotificationBroadcaster;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.VerificationDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 60秒活动列表界面
 */
public class SixBuyingListActivity extends BaseActivity implements ItemBuyListener {

    private TextView errorTextView = null;// 错误显示层
    private ListView listView = null;// listview控件
    private LinearLayout errorLayout = null; // 错误提示View
    private RelativeLayout haveDataLayout = null;
    /**
     * Sent as the "s_id" request parameter; checkNetworkAndLoad resets it to "" before every full
     * reload.
     */
    private String sId = "";// 当前列表Id
    private List<PromoItem> items = null;
    SixBuyingAdapter adapter = null;
    /**
     * Static, so it keeps counting across instances in the same process; it is incremented before
     * each use, so the first alarm gets id and request code 0.
     */
    private static int alarmCounter = -1;
    /**
     * Subset of items that have a positive countdown and no status text; when it is non-empty
     * after binding, pollRunnable is posted.
     */
    List<PromoItem> countdownItems = null;

    PullToRefreshListView pullRefreshList;
    boolean isRefreshing = false;
    /**
     * Set on each buy click and read later by onActivityResult and by the code-3 response, so
     * those callbacks act on the last clicked item.
     */
    SixBuyingItem selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_six_buying_list);
        initViews();
    }

    void initViews() {
        initTitleBar();
        titleTextView.setText(getString(R.string.taday_exchange_share));
        errorTextView = (TextView) findViewById(R.id.six_error_textview);
        errorLayout = (LinearLayout) findViewById(R.id.six_error_layout);
        haveDataLayout = (RelativeLayout) findViewById(R.id.six_havedata_layout);
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.six_listview);
        listView = pullRefreshList.getRefreshableView();
        pullRefreshList.setPullRefreshEnabled(true);
        pullRefreshList.setScrollLoadEnabled(false);
        pullRefreshList.setLastUpdatedLabel(DateUtil.getCurrentTimeString());
        pullRefreshList.setVerticalScrollBarEnabled(false);
        pullRefreshList.setOnRefreshListener(new RefreshListener2(this));
        items = new ArrayList<PromoItem>();
        countdownItems = new ArrayList<PromoItem>();
        adapter = new SixBuyingAdapter(context, items);
        listView.setAdapter(adapter);
        adapter.setOnItemBuyListener(this);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);
        // The adapter and refresh listener are set above, so the refresh started here with no
        // delay finds the list ready.
        pullRefreshList.doPullRefreshing(true, 0);
    }

    @Override
    protected void checkNetworkAndLoad() {
        super.checkNetworkAndLoad();
        // A full reload restarts from an empty s_id and marks the next bind as a refresh so
        // bindItems drops the old rows. The pending poll is removed first because bindItems posts
        // it again, and otherwise two polls would be queued at once.
        sId = "";
        isRefreshing = true;
        handler.removeCallbacks(pollRunnable);
        requestList(0);
    }

    /**
     * Sends the list request with request code 2, which onRequestResult routes to bindItems. Only
     * id 2 adds num=3, so the call from checkNetworkAndLoad, which passes 0, leaves it out. With
     * no network it hides the progress and shows the error layout instead of requesting.
     */
    private void requestList(int id) {
        // 没网络，则直接显示无网络
        if (!NetworkUtils.isNetworkAvailable()) {
            dismissProgress();
            showError(getString(R.string.no_available_network), true);
        } else {
            RequestParams rQuery = new RequestParams();
            rQuery.put("s_id", sId);
            if (id == 2) {
                rQuery.put("num", String.valueOf(3));
            }

            ApiClient.request("common/minuteItemList", rQuery,
                    2, this);
        }
    }

    private void bindItems(JsonObjectWrapper jsonwarp) {

        // When refreshing, old rows and countdown entries are cleared so the response replaces the
        // list instead of appending to it.
        if (isRefreshing) {
            items.clear();
            countdownItems.clear();
        }
        if (jsonwarp != null) {
            PromoItem promoItem = new PromoItem(jsonwarp);
            if (promoItem != null && promoItem.getItems() != null && promoItem.getItems().size() > 0) {
                for (int i = 0; i < promoItem.getItems().size(); i++) {
                    items.add(promoItem.getItems().get(i));
                    // Example: three items with countdowns 5, 0 and 12 and status texts "", "" and
                    // "sold" put only the first into countdownItems.
                    if (promoItem.getItems().get(i).getCountdown() > 0 && TextUtils.isEmpty(promoItem.getItems().get(i).getStatusText())) {
                        countdownItems.add(promoItem.getItems().get(i));
                    }
                    // The position stored is the index within this response's item list.
                    promoItem.getItems().get(i).setPosition(i);
                }
            }
            if (items.size() > 0) {
                adapter.setData(items);
                haveDataLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                if (countdownItems.size() > 0) {
                    // Polling starts one second after binding, and only when something is counting
                    // down.
                    handler.postDelayed(pollRunnable, 1000);
                }
            } else {
                // An empty response shows the no-data text with the error layout clickable.
                showError(getString(R.string.lz_str_default_list_no_data), true);
            }
        } else {
            // A null JSON body triggers a full reload through checkNetworkAndLoad.
            checkNetworkAndLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending poll so it does not run after the activity is destroyed.
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * With isRefresh true, clicks on the error layout go to this activity's click handler; with
     * false, the layout gets no listener. In both cases the data layout is hidden.
     */
    private void showError(String error, boolean isRefresh) {
        this.errorTextView.setText(error);
        if (isRefresh) {
            this.errorLayout.setOnClickListener(this);
        } else {
            this.errorLayout.setOnClickListener(null);
        }
        this.errorTextView.setVisibility(View.VISIBLE);
        haveDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent(String adapterId) {

    }

    @Override
    public void onItemBuyClick(SixBuyingItem item, View v) {
        selectedItem = item;
        // An empty token means no logged-in user, so the login screen opens with a toast and
        // nothing is bought.
        if (TextUtils.isEmpty(LiziApplication.getInstance().getToken())) {
            Intent intent1 = new Intent(context, LoginActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
            showToast(R.string.please_login);
        } else if(NetworkUtils.isNetworkAvailable(true)){
            ArrayList<SkuData> skuList = selectedItem.getSkuDatas();
            // Items with SKU choices go through SkuActivity first; activityCode 21 puts it into
            // the mode that returns the chosen skuId instead of buying. Items without SKUs go
            // straight to reloadRunnable behind a progress dialog.
            if (skuList != null && !skuList.isEmpty()) {
                Intent intent = new Intent(this, SkuActivity.class);
                intent.putExtra("itemId", selectedItem.getItemId());
                intent.putExtra("skuId", selectedItem.getSkuId());
                intent.putExtra("isCanBuy", selectedItem.isCanBuy());
                intent.putExtra("activityCode", 21);
                intent.putExtra("oldPrice", selectedItem.getOldPrice());
                intent.putExtra("nalaPrice", selectedItem.getNalaPrice());
                intent.putParcelableArrayListExtra("sku_datas", skuList);
                startActivityForResult(intent, 100);
            } else {
                showProgress();
                handler.post(reloadRunnable);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 100 with a "skuId" extra is acted on. The string is parsed
        // to a long, stored on selectedItem, and reloadRunnable is posted; non-numeric text ends
        // in the failure toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null && selectedItem != null) {
                    try {
                        if (data.hasExtra("skuId")) {
                            long skuId = Long.parseLong(data.getStringExtra("skuId"));
                            selectedItem.setSkuId(skuId);
                            if (NetworkUtils.isNetworkAvailable(true)) {
                                showProgress();
                                handler.post(reloadRunnable);
                            }
                        }
                    } catch (NumberFormatException e) {
                        showToast(R.string.failedqiang);
                    }
                }
            }
        }
    }

    Runnable pollRunnable = new PollTask(this);

    Runnable reloadRunnable = new RetryTask(this);

    @Override
    public void scheduleAlarm(long delay, String productName, long end) {

        // Each call takes a fresh counter value as the PendingIntent request code. Android matches
        // PendingIntents by request code and intent but not by extras, so distinct codes keep
        // FLAG_CANCEL_CURRENT from cancelling earlier alarms. The alarm fires delay milliseconds
        // from now as an RTC_WAKEUP broadcast to NotificationBroadcaster, carrying the product
        // name, end time and id.
        alarmCounter++;
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationBroadcaster.class);
        intent.setAction("AlarmReceiver");
        intent.putExtra("goodsname", productName);
        intent.putExtra("time", end);
        intent.putExtra("id", alarmCounter);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
                alarmCounter, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent);
    }

    @Override
    public void onRequestResult(ApiResponse aResponse, int requestCode) {
        super.onRequestResult(aResponse, requestCode);
        switch (requestCode) {
            case 2: {
                if (aResponse.hasError()) {
                    showError(aResponse.getMessage(), true);
                } else {
                    JsonObjectWrapper jsonwarp = aResponse.getJson();
                    bindItems(jsonwarp);
                }

                // The refresh indicators are stopped and isLoading is cleared whether or not the
                // response was an error.
                if (pullRefreshList != null) {
                    stopPullDownRefresh(pullRefreshList);
                    stopPullUpRefresh(pullRefreshList);
                }
                isLoading = false;
            }
            break;
            case 3: {
                // 提交订单
                int state = aResponse.getState();
                // State 0 gives a failure toast and state 1 is success. Any other state shows a
                // dialog with the server's "msg", or a fallback text when that is empty.
                if (state == 0) {
                    showToast(R.string.submitfailedstr);
                } else if (state == 1) {
                    final JsonObjectWrapper responseJson = aResponse.getJson();
                    JsonObjectWrapper jsonObjectWrapper = responseJson.getJsonObject("data");
                    ((LiziApplication) getApplication()).setCartId("" + jsonObjectWrapper.optLong("cartId", 0));
                    Intent intent = new Intent(this, SixBuyingSuccessActivity.class);
                    // The saving passed on is oldPrice minus nalaPrice; for example "99.0" and
                    // "6.0" give 93.0.
                    intent.putExtra("money", Double.parseDouble(selectedItem.getOldPrice()) - Double.parseDouble(selectedItem.getNalaPrice()));
                    intent.putExtra("url", selectedItem.getImageUrl());
                    // "activity_from_home" selects the success screen's purchase layout, with the
                    // saving and share button.
                    intent.putExtra("activity_come_from", "activity_from_home");
                    intent.putExtra("intent_key_rob_good_name", selectedItem.getName());
                    intent.putExtra("intent_key_rob_good_id", selectedItem.getItemId());
                    intent.putExtra("intent_key_rob_good_price", selectedItem.getNalaPrice());
                    intent.putExtra("intent_key_rob_type", 111);
                    startActivityForResult(intent, 100);
                } else {
                    VerificationDialog dialog = new VerificationDialog(this);
                    String msg = aResponse.getJson().getJsonObject("data").optString("msg", "");
                    if (!TextUtils.isEmpty(msg)) {
                        dialog.setMessage(msg);
                    } else {
                        dialog.setMessage(getResources().getString(R.string.lz_str_rush_buy_fail));
                    }
                    dialog.show();
                }
            }
            break;
        }
    }

}
