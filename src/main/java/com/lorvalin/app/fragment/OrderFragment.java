/*
 * Shows one status tab of the user's orders as a paged, pull-to-refresh list, and turns taps on a
 * row's buttons into dialogs, new screens or server requests. refresh, loadMore and refreshAfter
 * set offset and pageIndex, and requestOrderList sends "order/list" with tag 2. onRequestResult
 * dispatches each reply by its tag, and handleOrderList merges the pages, flattens each order's
 * children into adapter rows and updates the app-wide OrderCounts. The adapter calls back through
 * OrderItemCallback for cancel, delete, receipt, re-buy and pay, and returns from the detail and
 * comment screens schedule a delayed reload.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.CommentEditActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.LiziTkActivity;
import com.lorvalin.app.activity.LogisticsTraceActivity;
import com.lorvalin.app.activity.MyFragmentActivity;
import com.lorvalin.app.activity.MyOrderActivity;
import com.lorvalin.app.activity.OrderDetailActivity;
import com.lorvalin.app.activity.PayPatternActivity;
import com.lorvalin.app.activity.TradeDetailActivity;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.adapter.OrderItemCallback;
import com.lorvalin.app.adapter.OrderListAdapter;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.OrderGeneration;
import com.lorvalin.app.bean.OrderItem;
import com.lorvalin.app.mode.OrderCounts;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderFragment extends BaseListFragment implements OrderItemCallback {
    private PullToRefreshListView refreshListView;
    /**
     * Holds the OrderItem objects of every page loaded so far; it is cleared when page 1 arrives,
     * and the adapter rows are rebuilt from it.
     */
    protected List orders = null;
    /**
     * An empty value sends no status parameter. handleOrderList compares this value with
     * "UNPAYED", "UNSHIP", "UNRECEIVED" and "RECEIVED" to choose which server count sets the
     * number of pages.
     */
    protected String statusFilter = "";
    /**
     * offset and pageIndex move together, so offset stays (pageIndex - 1) * 10; for example, page
     * 3 is offset 20.
     */
    protected int offset = 0;
    protected int pageIndex = 1;
    protected String orderNum;
    /**
     * Set by openOrderDetail, so that a return from the detail screen reloads the list even
     * without RESULT_OK.
     */
    private boolean awaitingDetailResult = false;
    private double payAmount = 0.0D;
    /**
     * The adapter position from the last onPrimaryAction; a successful pay reply (tag 7) reads the
     * row at this position.
     */
    private int selectedPosition = 0;
    /**
     * Set only after onActivityCreated, so setUserVisibleHint does not start a load before the
     * views and the list exist.
     */
    private boolean isCreated;
    private String selectedTradeId = "";
    Handler handler = new OrderFragmentHandler(this);

    @Override
    public void onItemClick(Object data, int position) {
        // The cast assumes every row handed to the adapter is an OrderItem.
        onOrderSelected((OrderItem) data, position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        this.initViews(view);
        return view;
    }

    public void initViews(View view) {
        // The subclass hook runs before refreshListView is looked up, so it must not touch the
        // list view.
        this.setupViews();
        this.refreshListView = (PullToRefreshListView) view.findViewById(R.id.order_listview);
        // This starts enabled; handleOrderList later turns it on or off by comparing the page
        // count with pageIndex.
        this.refreshListView.setScrollLoadEnabled(true);
        this.refreshListView.setLastUpdatedLabel(DateUtil.getCurrentTimeText());
        this.refreshListView.setOnRefreshListener(new PullRefreshListener2(this));
        // orders is created here, so handleOrderList must not run before the view has been built.
        this.orders = new ArrayList();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Goes back to the first page; handleOrderList then replaces the list instead of appending
        // to it.
        this.offset = 0;
        this.pageIndex = 1;
        this.requestOrderList();
    }

    @Override
    public void loadMore() {
        super.loadMore();
        // Moves forward one page of 10; for example, page 1 at offset 0 becomes page 2 at offset
        // 10.
        this.offset += 10;
        ++this.pageIndex;
        this.requestOrderList();
    }

    /** A load-more that got no page gives its step back, so the next one asks for that page again. */
    private void backOnePage() {
        // The guard keeps the first page at offset 0, so a failed refresh changes nothing.
        if (this.pageIndex > 1) {
            this.offset -= 10;
            --this.pageIndex;
        }
    }

    @Override
    public void requestOrderList() {
        super.requestOrderList();
        // When offline, shows the error view and takes back the step that loadMore just made.
        if (!NetworkUtils.isNetworkAvailable()) {
            this.showErrorView(this.getString(R.string.no_network));
            this.backOnePage();
            return;
        }
        RequestParams request_params = new RequestParams();
        if (!TextUtils.isEmpty(this.statusFilter)) {
            request_params.put("status", this.statusFilter);
        }
        request_params.put("offset", String.valueOf(this.offset));
        // This 10 must match the step in loadMore and backOnePage and the pageSize in
        // handleOrderList, or pages overlap or skip.
        request_params.put("max", "10");
        // Tag 2 sends the reply to the order-list branch of onRequestResult.
        ApiClient.request("order/list", request_params, 2, this);
    }

    private void handleOrderList(ApiJsonObject response) {
        int orders_per_page;
        // A reply with no data only ends the loading state; the page counters keep their values.
        if (response == null) {
            this.showToast(this.getString(R.string.server_is_busy));
            this.finishLoading();
            return;
        }

        if (this.pageIndex <= 1) {
            this.orders.clear();
        }

        this.onDataLoaded();
        ApiJsonArray orderList = response.getArray("orderList");

        for (int trades = 0; trades < orderList.length(); ++trades) {
            ApiJsonObject orderItemData = orderList.getObject(trades);
            // Entries without both "store" and "order" are skipped; the index passed in is the
            // entry's place within this page, not within orders.
            if (orderItemData.has("store") && orderItemData.has("order")) {
                this.orders.add(new OrderItem(orderItemData, trades));
            }
        }

        ArrayList orderTrades = new ArrayList();

        // Flattens the children of every order loaded so far, so the adapter gets the full list of
        // all pages, not only the new one.
        for (int orderCounts = 0; orderCounts < this.orders.size(); ++orderCounts) {
            List rows = ((OrderItem) this.orders.get(orderCounts)).getChildren();

            for (int row = 0; row < rows.size(); ++row) {
                orderTrades.add(rows.get(row));
            }
        }

        // The counts are shared across the app and are updated only if they exist; the cast
        // requires the host activity to be a MyOrderActivity.
        OrderCounts counts = LiziApplication.getInstance().getOrderCounts();
        int total_count = response.optInt("totalCount", 0);
        int unpayed_count = response.optInt("unPayCount", 0);
        int unshipped_count = response.optInt("unShipCount", 0);
        int unreceived_count = response.optInt("unReceiveCount", 0);
        int undiscuss_count = response.optInt("unEvaluateCount", 0);

        if (counts != null) {
            counts.setTotalCount(total_count);
            counts.setUnPayCount(unpayed_count);
            counts.setUnShipCount(unshipped_count);
            counts.setUnReceiveCount(unreceived_count);
            counts.setUnEvaluateCount(undiscuss_count);
            ((MyOrderActivity) this.getActivity()).updateTabCounts();
        }

        this.setListData(orderTrades);
        // the count of the current status tab decides how many pages exist
        if (this.statusFilter.equals("UNPAYED")) {
            orders_per_page = unpayed_count;
        } else if (this.statusFilter.equals("UNSHIP")) {
            orders_per_page = unshipped_count;
        } else if (this.statusFilter.equals("UNRECEIVED")) {
            orders_per_page = unreceived_count;
        } else if (this.statusFilter.equals("RECEIVED")) {
            // The "RECEIVED" tab is paged by the unEvaluateCount value.
            orders_per_page = undiscuss_count;
        } else {
            orders_per_page = total_count;
        }

        int pageSize = 10;
        // Rounds up: 25 orders give 2 full pages plus 5, so 3 pages; 20 give exactly 2; 0 gives 0
        // pages.
        int page_count = orders_per_page % pageSize == 0 ? orders_per_page / pageSize : orders_per_page / pageSize + 1;
        // With 3 pages, pages 1 and 2 allow more scroll loading and page 3 stops it; a count of 0
        // always stops it.
        this.refreshListView.setScrollLoadEnabled(page_count > this.pageIndex);
        this.refreshListView.setHasMoreData(page_count > this.pageIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is delayed by 200 ms; isCreated is set afterwards, so later visibility
        // changes can start their own loads.
        this.refreshAfter(200L);
        this.isCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible after creation, it reloads from page 1.
        if (isVisibleToUser && this.isCreated) {
            this.refreshAfter(200L);
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Tapping the empty view retries from the first page; other ids do nothing.
            case R.id.base_empty_view:
                this.refresh();
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 400 is the comment editor opened for RECEIVED orders; only a result code of 400
        // triggers the reload.
        if (requestCode == 400 && resultCode == 400) {
            this.refreshAfter(400L);
        }

        // Request 100 is the order detail screen, and -1 is RESULT_OK. openOrderDetail sets the
        // flag before it starts that screen, so the return from that launch reloads whatever the
        // result code, and the flag is then cleared.
        if (requestCode == 100 && (resultCode == -1 || this.awaitingDetailResult)) {
            this.awaitingDetailResult = false;
            this.refreshAfter(400L);
        }

    }

    public void refreshAfter(long delay) {
        // Resets to page 1 at once, so the delayed task loads the first page; pendingRefresh on
        // the shared counts is raised to at least 1.
        this.offset = 0;
        this.pageIndex = 1;
        OrderCounts orderCounts = LiziApplication.getInstance().getOrderCounts();
        if (orderCounts != null && orderCounts.getPendingRefresh() < 1) {
            orderCounts.setPendingRefresh(1);
        }

        this.uiHandler.postDelayed(new DelayedRefreshTask(this), delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view and adapter references; setupRefresh checks refreshListView for null
        // because of this.
        this.refreshListView = null;
        this.adapter = null;
    }

    abstract void setupViews();

    protected void openOrderDetail() {
        // The flag must be set before the launch so that onActivityResult reloads on return. The
        // data cache records MyOrderActivity under "activity_come_from".
        this.awaitingDetailResult = true;
        LiziApplication.getInstance().getDataCache().put("activity_come_from", MyOrderActivity.class.getName());
        AuthProviderHolder.fromType = 115;
        Intent intent = new Intent(this.activity, OrderDetailActivity.class);
        // orderNum must be set first; onOrderNumSelected and onOrderSelected both do this before
        // calling.
        intent.putExtra("orderNum", this.orderNum);
        this.startActivityForResult(intent, 100);
    }

    @Override
    public void openShop(String shopId) {
        Intent shop_intent = new Intent(this.activity, ShopActivity.class);
        shop_intent.putExtra("shopIdStr", shopId);
        this.startActivity(shop_intent);
    }

    @Override
    public void onOrderNumSelected(String orderNum, String tradeNum) {
        this.orderNum = orderNum;
        this.openOrderDetail();
    }

    @Override
    public void onStatusAction(String tradeNum, String statusName, String statusDesc, int actionCode, int variations) {
        // Does nothing when checkNetwork returns false.
        if (NetworkUtils.checkNetwork(true)) {
            // Chooses the row's secondary action by status. UNPAYED asks to cancel (action 1).
            // CANCELED and FINISHED ask to delete (action 2). PAYED through PACKLEFT open
            // LiziTkActivity without "isselect", UNRECEIVED opens the logistics trace, and
            // RECEIVED opens LiziTkActivity with it. The dialogs receive statusDesc as their id
            // argument.
            if (statusName.equals("UNPAYED")) {
                this.showConfirmDialog(statusDesc, "确认取消订单吗？", 1, "再想想", "确定");
            } else if (statusName.equals("CANCELED")) {
                this.showConfirmDialog(statusDesc, "确认删除订单吗？\n删除后不能恢复", 2, "取消", "确定");
            } else if (statusName.equals("PAYED")) {
                this.openTkActivity(tradeNum, false);
            } else if (statusName.equals("UNSHIPPED")) {
                this.openTkActivity(tradeNum, false);
            } else if (statusName.equals("CHECK")) {
                this.openTkActivity(tradeNum, false);
            } else if (statusName.equals("PRT")) {
                this.openTkActivity(tradeNum, false);
            } else if (statusName.equals("PICKING")) {
                this.openTkActivity(tradeNum, false);
            } else if (statusName.equals("PACKLEFT")) {
                this.openTkActivity(tradeNum, false);
            } else if (statusName.equals("UNRECEIVED")) {
                Intent logistics_intent = new Intent(this.activity, LogisticsTraceActivity.class);
                logistics_intent.putExtra("tradeId", statusDesc);
                this.startActivity(logistics_intent);
            } else if (statusName.equals("RECEIVED")) {
                this.openTkActivity(tradeNum, true);
            } else if (statusName.equals("FINISHED")) {
                this.showConfirmDialog(statusDesc, "确认删除订单吗？\n删除后不能恢复", 2, "取消", "确定");
            } else {
                this.showToastRes(R.string.invalid_operation);
                // An unknown status shows a toast and closes the host activity.
                this.activity.finish();
            }

        }
    }

    /**
     * showLogistics is passed as the string "true" or "false"; id_type "orderId" sets this call
     * apart from openTkByDetailId, which sends "orderDetailId".
     */
    public void openTkActivity(String tradeNum, boolean showLogistics) {
        Intent tk_intent = new Intent(this.activity, LiziTkActivity.class);
        tk_intent.putExtra("str_id", tradeNum);
        if (showLogistics) {
            tk_intent.putExtra("isselect", "true");
        } else {
            tk_intent.putExtra("isselect", "false");
        }

        tk_intent.putExtra("id_type", "orderId");
        this.startActivity(tk_intent);
    }

    public void showConfirmDialog(String tradeNum, String message, int actionCode, String cancelText, String okText) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this.activity);
        confirmDialog.show();
        // The setters are chained after show(). The confirm listener gets the dialog, the id and
        // the action code, and the cancel listener gets only the dialog.
        confirmDialog.setMessageText(message).setConfirmText(okText).setCancelText(cancelText).setConfirmClickListener(new ConfirmActionListener(this, confirmDialog, tradeNum, actionCode)).setCancelClickListener(new ConfirmCancelListener(this, confirmDialog));
    }

    @Override
    public void onPrimaryAction(String statusName, String tradeNum, int extra, long UnpayMins, long eachLeftDay, double earliestReveiveday) {
        // Records the row position, the amount and the trade number for the later pay reply,
        // whatever branch follows.
        this.selectedPosition = extra;
        this.payAmount = earliestReveiveday;
        this.selectedTradeId = tradeNum;
        if (statusName.equals("UNPAYED")) {
            // A non-positive unpaid time shows the timeout toast and sends no pay request.
            if (UnpayMins <= 0L) {
                this.showToastRes(R.string.order_timeout);
            } else {
                this.showLoading();
                RequestParams orderNums = new RequestParams();
                orderNums.put("orderNum", tradeNum);
                // Tag 7 routes the reply to the pay branch of onRequestResult.
                ApiClient.requestWithOption("order/pay", orderNums, true, 7, this);
            }
        } else if (statusName.equals("CANCELED")) {
            // CANCELED and FINISHED both ask whether to put the goods back in the cart (action 4).
            this.showConfirmDialog(tradeNum, "确定将商品重新加入购物车吗？", 4, "取消", "确定");
        } else if (statusName.equals("PAYED")) {
            // PAYED through PACKLEFT only reload the list, after a delay.
            this.refreshAfterAction();
        } else if (statusName.equals("UNSHIPPED")) {
            this.refreshAfterAction();
        } else if (statusName.equals("CHECK")) {
            this.refreshAfterAction();
        } else if (statusName.equals("PRT")) {
            this.refreshAfterAction();
        } else if (statusName.equals("PICKING")) {
            this.refreshAfterAction();
        } else if (statusName.equals("PACKLEFT")) {
            this.refreshAfterAction();
        } else if (statusName.equals("UNRECEIVED")) {
            // A non-positive eachLeftDay blocks the action with a toast; otherwise the receipt
            // confirmation (action 3) is shown.
            if (eachLeftDay <= 0L) {
                this.showToastRes(R.string.refund_unable);
            } else {
                this.showConfirmDialog(tradeNum, "确定收到货了吗？", 3, "还没有", "收到了");
            }
        } else if (statusName.equals("RECEIVED")) {
            Intent intent = new Intent(this.activity, CommentEditActivity.class);
            intent.putExtra("tradeId", tradeNum);
            // Request 400 matches the check in onActivityResult, which also requires result code
            // 400.
            this.startActivityForResult(intent, 400);
        } else if (statusName.equals("FINISHED")) {
            this.showConfirmDialog(tradeNum, "确定将商品重新加入购物车吗？", 4, "取消", "确定");
        } else {
            this.showToastRes(R.string.invalid_operation);
            this.activity.finish();
        }

    }

    public void refreshAfterAction() {
        // Shows the loading state, then posts ReloadAfterDelayTask 1000 ms later; without a
        // network, nothing happens.
        if (NetworkUtils.checkNetwork(true)) {
            this.showLoading();
            this.uiHandler.postDelayed(new ReloadAfterDelayTask(this), 1000L);
        }
    }

    @Override
    public void updateOrderItems(int orderPosition, String orderId) {
        List tradeItems = new ArrayList();

        // Takes the sub-items of the first order whose number equals orderId; if none matches, the
        // empty list means nothing is inserted.
        for (int newTradeItems = 0; newTradeItems < this.orders.size(); ++newTradeItems) {
            if (((OrderItem) this.orders.get(newTradeItems)).getOrder().getOrderNum().equals(orderId)) {
                tradeItems = ((OrderItem) this.orders.get(newTradeItems)).getSubItems();
                break;
            }
        }

        List adapterItems = this.adapter.getDataList();
        ((OrderItem) adapterItems.get(orderPosition)).setSubItems(new ArrayList());
        adapterItems.addAll(orderPosition, tradeItems);
        this.adapter.getListAdapter().notifyDataSetChanged();
    }

    @Override
    public void openTkByDetailId(String detailId) {
        Intent tk_intent = new Intent(this.activity, LiziTkActivity.class);
        tk_intent.putExtra("str_id", detailId);
        tk_intent.putExtra("isselect", "true");
        tk_intent.putExtra("id_type", "orderDetailId");
        this.startActivity(tk_intent);
    }

    @Override
    protected ListView getListView() {
        ListView listView = this.refreshListView.getRefreshableView();
        // The divider is removed each time the list view is fetched.
        listView.setDivider((Drawable) null);
        return listView;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        OrderListAdapter adapter = new OrderListAdapter(this.activity);
        // The fragment is the adapter's callback, so row buttons reach the OrderItemCallback
        // methods in this class.
        adapter.setCallback(this);
        return adapter;
    }

    public void onOrderSelected(OrderItem data, int position) {
        super.onItemClick(data, position);
        // The row is read from the adapter by position, not from the data argument; an empty order
        // number opens nothing.
        OrderItem orderItem = (OrderItem) this.adapter.getItemAt(position);
        String orderNum = orderItem.getOrderNum();
        if (!TextUtils.isEmpty(orderNum)) {
            this.orderNum = orderNum;
            this.openOrderDetail();
        }
    }

    @Override
    protected Drawable getEmptyDrawable() {
        return this.getResources().getDrawable(R.drawable.empty_order);
    }

    @Override
    protected String getEmptyText() {
        return this.getString(R.string.empty_order);
    }

    @Override
    protected void setupRefresh() {
        super.setupRefresh();
        // The null check is needed because onDestroy clears the reference.
        if (this.refreshListView != null) {
            this.completePullDown(this.refreshListView);
            this.completePullUp(this.refreshListView);
        }

    }

    @Override
    public void onRequestResult(ApiResponse response, int tag) {
        // Replies that arrive after the activity is gone or finishing are ignored entirely,
        // including the super call.
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            super.onRequestResult(response, tag);
            switch (tag) {
                case 2: // order list
                    if (response.hasError()) {
                        this.showErrorView(response.getMessage());
                        // A failed page load takes back the loadMore step, so the next scroll asks
                        // for the same page.
                        this.backOnePage();
                    } else {
                        this.handleOrderList(response.getData());
                    }
                    break;
                case 3: // request cancel order
                    if (response.hasError()) {
                        this.showToast(response.getMessage());
                    } else {
                        MobclickAgent.onEvent(this.activity, "订单_取消订单");
                        this.showToastRes(R.string.cancel_order_success);
                        // On success, actions 3 to 6 clear orders and reload from page 1.
                        this.orders.clear();
                        this.refresh();
                    }
                    break;
                case 4: // request delete order
                    if (response.hasError()) {
                        this.showToast(response.getMessage());
                    } else {
                        MobclickAgent.onEvent(this.activity, "订单_删除订单");
                        this.showToastRes(R.string.delete_order_success);
                        this.orders.clear();
                        this.refresh();
                    }
                    break;
                case 5: // request receive order
                    if (response.hasError()) {
                        this.showToast(response.getMessage());
                    } else {
                        MobclickAgent.onEvent(this.activity, "订单_确认收货");
                        this.showToastRes(R.string.confirm_order_success);
                        this.orders.clear();
                        this.refresh();
                    }
                    break;
                case 6: // request purchase again
                    if (response.hasError()) {
                        this.showToast(response.getMessage());
                    } else {
                        this.orders.clear();
                        this.refresh();
                        MobclickAgent.onEvent(this.activity, "订单_重新购买");
                        // Stores the returned cart id app-wide, then opens MyFragmentActivity with
                        // fragment_type 0; the reload has already been started.
                        String cartId = response.getData().optString("cartId", "");
                        LiziApplication.getInstance().setCartId(cartId);
                        Intent cartIntent = new Intent(this.activity, MyFragmentActivity.class);
                        cartIntent.putExtra("fragment_type", 0);
                        this.startActivity(cartIntent);
                    }
                    break;
                case 7: // request pay
                    if (response.hasError()) {
                        // A pay error shows a dialog with the server message plus likely reasons;
                        // only the confirm button gets a listener.
                        ConfirmDialog resultStr = new ConfirmDialog(this.activity, true);
                        resultStr.show();
                        resultStr.setMessageText("\n" + response.getMessage() + "\n\n可能原因：\n\n1、订单状态已超时，被取消了。\n2、商品已缺货、下架、失效了。\n").setConfirmText(this.getString(R.string.ok)).setCancelText(this.getString(R.string.cancel)).setConfirmClickListener(new PayConfirmListener(this, resultStr));
                    } else if (response.getErrorCode().equals("DO_NOT_NEED_PAY")) {
                        AuthProviderHolder.fromType = 115;
                        ApiJsonArray dataList = response.getData().getArray("orderNums");
                        String tradeId = "";

                        for (int index = 0; index < dataList.length(); ++index) {
                            tradeId = tradeId + (String) dataList.get(index) + ",";
                        }

                        if (!TextUtils.isEmpty(tradeId)) {
                            tradeId = tradeId.substring(0, tradeId.length() - 1);
                        }

                        Intent intent = new Intent(this.activity, TradeDetailActivity.class);
                        intent.putExtra("tradeId", tradeId);
                        intent.putExtra("payMoney", response.getData().optString("payMoney", "0.0"));
                        intent.putExtra("intent_key_pay_channel", "COD");
                        intent.putExtra("intent_key_pay_result", true);
                        this.startActivity(intent);
                    } else {
                        ArrayList orderGeneration = new ArrayList();
                        // Otherwise builds a "SUCCESS" OrderGeneration from the number and price
                        // of the row at selectedPosition, caches it under
                        // "LiziGenerationOrder_str" and starts PayPatternActivity.
                        OrderItem selectedOrder = (OrderItem) this.adapter.getItemAt(this.selectedPosition);
                        orderGeneration.add(selectedOrder.getOrderNum());
                        AuthProviderHolder.fromType = 115;
                        OrderGeneration generatedOrder = new OrderGeneration("SUCCESS", orderGeneration, String.valueOf(selectedOrder.getPrice()), 0);
                        LiziApplication.getInstance().getDataCache().put("LiziGenerationOrder_str", generatedOrder);
                        this.startActivity(new Intent(this.activity, PayPatternActivity.class));
                    }
            }
        }

    }
}
