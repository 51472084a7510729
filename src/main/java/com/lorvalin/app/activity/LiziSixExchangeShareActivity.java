/*
 * Shows the flash-sale item list with pull-to-refresh and handles buying from it. refreshData
 * clears the stage id, stops any running countdown and sends request type 2, and bindItems turns
 * the reply into list rows plus a second list of items still counting down, which
 * countdownRunnable handles. A buy tap opens SkuActivity to pick a SKU, or posts reloadRunnable
 * when the item has no SKU list. A SKU picked there is stored on selectedItem before
 * reloadRunnable is posted. Replies of type 3 are handled as the purchase outcome: code 1 stores
 * the cart id and opens the success screen, and other codes show a toast or the verification
 * dialog.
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
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.SixtyItemAdapter;
import com.lorvalin.app.bean.ItemListResult;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.fragment.SixtySecondFragment;
import com.lorvalin.app.listener.SixtyItemClickListener;
import com.lorvalin.app.mode.SixtyItem;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.receiver.NotificationBroadcaster;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.VerificationDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LiziSixExchangeShareActivity extends BaseActivity implements SixtyItemClickListener {
    private TextView emptyTextView = null;
    ListView listView = null;
    private LinearLayout emptyLayout = null;

    PullToRefreshListView pullListView;
    private RelativeLayout contentLayout = null;
    /**
     * Sent as "s_id"; refreshData resets it to empty before each full load.
     */
    private String stageId = "";

    /**
     * Rows shown by the adapter; a refresh clears it before the reply's items are added.
     */
    private List itemList = null;
    SixtyItemAdapter adapter = null;

    private VerificationDialog verificationDialog;

    /**
     * Static, so it is shared by every instance in the process; starting at -1 makes the first
     * scheduled alarm use id 0.
     */
    private static int notifyId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sixty);
        initViews();
        MobclickAgent.onEvent(context, "首页_闪购汇总页面");
    }

    void initViews() {
        initTitleBar();
        titleView.setText(getString(R.string.two_weeks_duration));

        emptyTextView = (TextView) findViewById(R.id.empty_text_view);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_view_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = pullListView.getRefreshableView();
        // Pull-to-refresh is on and loading more on scroll is off, so the list only reloads as a
        // whole.
        pullListView.setPullRefreshEnabled(true);
        pullListView.setScrollLoadEnabled(false);
        pullListView.setLastUpdatedLabel(DateUtil.getCurrentTime());
        pullListView.setVerticalScrollBarEnabled(false);
        pullListView.setOnRefreshListener(new SixExchangeRefreshListener(this));
        itemList = new ArrayList<Object>();
        // countdownItems must exist before any reply reaches bindItems, which clears and fills it.
        countdownItems = new ArrayList<SixtyItem>();
        adapter = new SixtyItemAdapter(context, itemList);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);
        verificationDialog = new VerificationDialog(this);
        refreshData();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        stageId = "";
        // Makes bindItems empty both lists before it adds the reply's items.
        isRefreshing = true;
        // Removing the pending tick first stops a refresh from leaving two countdown loops running
        // once bindItems posts a new one.
        handler.removeCallbacks(countdownRunnable);
        // Passing 0 sends only s_id; the "num" parameter is added only when the argument is 2.
        loadItems(0);
    }

    private void loadItems(int param) {
        if (!NetworkUtils.isNetworkAvailable()) {
            hideLoading();
            // Passing true makes the empty layout clickable, with this activity as its listener.
            showEmptyState(getString(R.string.network_error), true);

        } else {
            showLoading();

            RequestParams rqParams = new RequestParams();
            rqParams.put("s_id", stageId);
            if (param == 2) {
                rqParams.put("num", String.valueOf(3));
            }
            // Sent as request type 2, whose reply handleResponse routes to bindItems.
            ApiClient.sendRequest("common/minuteItemList",
                    rqParams, 2, this);
        }
    }

    private void bindItems(ApiJsonObject jsonObject) {
        // On a refresh both lists are emptied first; otherwise the new items are appended after
        // the existing ones.
        if (isRefreshing) {
            itemList.clear();
            countdownItems.clear();
        }
        if (jsonObject != null) {
            ItemListResult itemListResult = new ItemListResult(jsonObject);
            if (itemListResult != null
                    && itemListResult.getItems() != null
                    && itemListResult.getItems().size() > 0) {
                for (int i = 0; i < itemListResult.getItems().size(); i++) {
                    itemList.add(itemListResult.getItems().get(i));
                    // An item is counted down when its countdown is above zero and its status is
                    // empty. E.g. countdown 30 with an empty status qualifies, while countdown 30
                    // with any status text, or countdown 0, does not.
                    if (itemListResult.getItems().get(i).getCountdown() > 0
                            && TextUtils.isEmpty(
                            itemListResult.getItems().get(i).getStatus())) {
                        // 需要倒计时的商品
                        countdownItems.add(itemListResult.getItems().get(i));
                    }
                    // The index is the item's position within this reply, counted from 0, not its
                    // position in itemList.
                    itemListResult.getItems().get(i).setIndex(i);
                }
            }

            // The check uses itemList, not just this reply, so items added earlier still keep the
            // content visible.
            if (itemList.size() > 0) {
                adapter.setItems(itemList);
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                if (countdownItems.size() > 0) {
                    // Countdown ticks start one second after binding, and only when at least one
                    // item needs them.
                    handler.postDelayed(countdownRunnable, 1000);
                }
            } else {
                // show empty.
                showEmptyState(getString(R.string.no_product_list), true);
            }
        } else {
            // A reply with no JSON body triggers a full reload.
            refreshData();
        }
    }

    /**
     * Built with this activity; refreshData and onDestroy remove it from the handler, and
     * bindItems posts it.
     */
    Runnable countdownRunnable = new SixExchangeCountdownRunnable(this);

    /**
     * Posted when a buy needs no SKU choice, and again after a SKU has been picked in SkuActivity.
     */
    Runnable reloadRunnable = new SixExchangeBuyRunnable(this);

    /**
     * Set by refreshData and read by bindItems to decide whether to clear the lists first.
     */
    boolean isRefreshing = false;

    /**
     * The subset of itemList whose countdown is still running; created in initViews.
     */
    List countdownItems = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops countdown ticks from running after the activity has been destroyed.
        handler.removeCallbacks(countdownRunnable);
    }

    private void showEmptyState(String hint, boolean retry) {
        emptyTextView.setText(hint);
        // retry decides whether the empty layout reacts to taps; false removes its listener.
        if (retry)
            emptyLayout.setOnClickListener(this);
        else
            emptyLayout.setOnClickListener(null);
        emptyTextView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty, so errors reported through this hook show nothing here; list errors reach the
     * user through showEmptyState in handleResponse.
     */
    @Override
    public void onErrorMessage(String errorMsg) {
    }

    @Override
    public void onItemBuyClick(SixtyItem item, View button) {
        // Stored first, so onActivityResult and the type 3 reply know which item is being bought.
        selectedItem = item;
        if (NetworkUtils.checkNetwork(true)) {
            ArrayList skuList = item.getSkuList();
            // Items with no SKU choices skip SkuActivity and go straight to reloadRunnable.
            if (skuList == null || skuList.isEmpty()) {
                showLoading();
                handler.post(reloadRunnable);
                return;
            }
            Intent intent = new Intent(this, SkuActivity.class);
            intent.putExtra("itemId", item.getItemId());
            intent.putExtra("skuId", item.getSkuId());
            intent.putExtra("isCanBuy", item.isCanBuy());
            // activityCode 21 and both prices go with the SKU list, and request code 100 routes
            // the result to onActivityResult.
            intent.putExtra("activityCode", 21);
            intent.putExtra("oldPrice", item.getOldPrice());
            intent.putExtra("nalaPrice", item.getNalaPrice());
            intent.putParcelableArrayListExtra("sku_datas",
                    skuList);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void scheduleAlarm(long delay, String goodsName, long activityTime) {
        // Each call moves to the next id (0, 1, 2 and so on), so the PendingIntents, keyed by that
        // request code, do not replace one another; FLAG_CANCEL_CURRENT only cancels an earlier
        // intent with the same id.
        notifyId++;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 创建一个PendingIntent,接收者是NotificationBroadcaster用来广播
        Intent alarmIntent = new Intent(this, NotificationBroadcaster.class);
        alarmIntent.setAction("AlarmReceiver");
        alarmIntent.putExtra("goodsname", goodsName);
        alarmIntent.putExtra("time", activityTime);
        alarmIntent.putExtra("id", notifyId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notifyId, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP fires at wall-clock time now plus delay milliseconds and wakes the device if
        // needed.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delay,
                pendingIntent);
    }

    /**
     * The item whose buy button was tapped last; while it is null, onActivityResult ignores
     * results.
     */
    SixtyItem selectedItem;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SkuActivity and SixtySuccessActivity are started with code 100, so results from
        // either arrive here; only a result that carries skuId leads to a reload.
        if (resultCode == RESULT_OK
                && requestCode == 100 && data != null
                && selectedItem != null) {
            try {
                if (data.hasExtra("skuId")) {
                    // A missing or non-numeric skuId makes parseLong throw NumberFormatException,
                    // which is answered with the sku_select toast.
                    long skuId = Long.parseLong(data.getStringExtra("skuId"));
                    selectedItem.setSkuId(skuId);
                    if (NetworkUtils.checkNetwork(true)) {
                        showLoading();
                        handler.post(reloadRunnable);
                    }
                }
            } catch (NumberFormatException e) {
                showToast(R.string.sku_select);
            }
        }
    }

    @Override
    public void handleResponse(ApiResponse response, int requestType) {
        super.handleResponse(response, requestType);
        switch (requestType) {
            case 2:
                if (response.hasError()) {
                    // show empty.
                    showEmptyState(response.getErrorMessage(), true);
                } else {
                    ApiJsonObject jsonObject = response.getJson();
                    bindItems(jsonObject);
                }
                // The pull indicators are finished and isRequesting is cleared on both error and
                // success, so the next pull can start.
                if (pullListView != null) {
                    onRefreshComplete(pullListView);
                    onLoadComplete(pullListView);
                }
                isRequesting = false;
                break;
            case 3:
                // The code picks the outcome: 1 is success, 0 is an add-to-cart failure, and any
                // other value opens the verification dialog.
                int code = response.getCode();
                if (code == 1) {
                    ApiJsonObject jsonObject = response.getJson();
                    jsonObject = jsonObject.getObject("data");
                    ((LiziApplication) getApplication()).setCartId(String.valueOf(jsonObject.optLong("cartId", 0)));
                    Intent intent = new Intent(this, SixtySuccessActivity.class);
                    // Prices arrive as strings, and the saving is the old price minus the sale
                    // price; e.g. "99.00" and "59.00" give 40.0.
                    double savedMoney = Double.parseDouble(selectedItem.getOldPrice())
                            - Double.parseDouble(selectedItem.getNalaPrice());
                    intent.putExtra("money", savedMoney);
                    intent.putExtra("url", selectedItem.getUrl());
                    intent.putExtra("activity_come_from", SixtySecondFragment.class.getSimpleName());
                    intent.putExtra("intent_key_rob_good_name", selectedItem.getName());
                    intent.putExtra("intent_key_rob_good_id", selectedItem.getItemId());
                    intent.putExtra("intent_key_rob_good_price", selectedItem.getNalaPrice());
                    intent.putExtra("intent_key_rob_type", 111);
                    startActivityForResult(intent, 100);
                } else if (code == 0) {
                    showToast(R.string.add_cart_fail);
                } else {
                    if (verificationDialog != null) {
                        // For code -25 the dialog shows the reply's data.msg, or a fixed failure
                        // text if reading it throws; any other code shows the stock_out text.
                        if (code == -25) {
                            try {
                                ApiJsonObject obj = response.getJson();
                                obj = obj.getObject("data");
                                verificationDialog.getMessageView().setText(obj.optString("msg", ""));
                            } catch (Exception e) {
                                if (verificationDialog.getMessageView() != null) {
                                    verificationDialog.getMessageView().setText("对不起，抢购失败");
                                }
                            }
                        } else {
                            verificationDialog.getMessageView().setText(R.string.stock_out);
                        }
                        verificationDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
