/*
 * Shows the user's shopping cart as a flat list of store, promotion and goods rows, and lets the
 * user select, edit, delete and check out goods while the total and badge count stay current.
 * loadCart sends the cart request. handleResponse routes each reply by its request code to
 * applyCart, which flattens the server's per-store groups in buildItems and hands the rows to
 * CartAdapter. setAllSelected, applyCart and the adapter's listener calls end in onDataChanged,
 * which recomputes the total, the comma-joined ids of selected goods and the buy button text. The
 * editing flag is shared state: it switches the buy button between checkout and delete and changes
 * which goods are counted.
 */
package com.lorvalin.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.OrderConfirmActivity;
import com.lorvalin.app.adapter.CartAdapter;
import com.lorvalin.app.bean.ActivityInfo;
import com.lorvalin.app.bean.CartEntry;
import com.lorvalin.app.bean.CartItem;
import com.lorvalin.app.bean.Coupon;
import com.lorvalin.app.bean.FullGiftPromotion;
import com.lorvalin.app.bean.FullReducePromotion;
import com.lorvalin.app.bean.PromotionInfo;
import com.lorvalin.app.bean.Store;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.views.CartCouponDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the CartAdapter's listener, so the adapter reports quantity changes, coupon taps and
 * data changes back to this fragment.
 */
public class CartFragment extends BaseFragment implements CartAdapter.CartListener {

    private TextView emptyText = null;
    private View loginButton = null;

    /**
     * Defaults to true when no arguments arrive. When true, onResume and updateCartCount cast the
     * host to MainActivity, so it may only be true inside that activity.
     */
    private boolean fromMain = true;
    private ImageView menuIcon;
    /**
     * True while the user is in delete mode. loadCart and a successful delete reset it.
     */
    private boolean editing = false;
    private RelativeLayout listContainer;
    private LinearLayout emptyLayout;
    private TextView totalMoney;
    private TextView buyButton;
    private TextView selectAllButton;
    private TextView totalLabel;
    PullToRefreshListView refreshListView;
    private ListView listView;
    CartAdapter cartAdapter;
    /**
     * Goods rows with NORMAL status and a left time above 1000, rebuilt by every buildItems call.
     * A non-empty list schedules handler message 1000.
     */
    List<CartEntry> limitedItems = null;

    /**
     * Comma-joined cart detail ids of the selected NORMAL goods. onDataChanged rebuilds it and the
     * buy button reads it to start checkout.
     */
    private StringBuffer selectedIds = new StringBuffer();
    /**
     * Remembered from onCouponClick, because the coupon reply with code 21 arrives later without
     * the store.
     */
    private Store selectedStore;
    //misc vars
    protected Handler handler = new CountdownHandler(this);

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // onAttach runs before onCreateView in the fragment lifecycle, so initViews already sees
        // the final value. Missing arguments leave the default true.
        if (args != null) {
            fromMain = args.getBoolean("isFromMain");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopcart, null);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View view) {
        initTitleBar(view);
        menuIcon = (ImageView) view.findViewById(R.id.icon_menu);
        menuIcon.setImageResource(R.drawable.icon_edit);
        menuIcon.setOnClickListener(this);
        menuIcon.setVisibility(View.VISIBLE);

        // handle title
        titleText.setText(getResources().getString(R.string.tab_shopcart));
        // From the main tab the back button is hidden and its listener is dropped.
        if (fromMain) {
            backButton.setVisibility(View.GONE);
            backButton.setOnClickListener(null);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        totalMoney = (TextView) view.findViewById(R.id.total_money);
        totalLabel = (TextView) view.findViewById(R.id.total_label);
        buyButton = (TextView) view.findViewById(R.id.buy);
        // Starts at a count of zero until onDataChanged fills in the real count.
        buyButton.setText(getString(R.string.qujiesuan, 0));
        buyButton.setOnClickListener(this);

        selectAllButton = (TextView) view.findViewById(R.id.all_select);
        // Starts selected; onDataChanged later sets the real state from the rows.
        selectAllButton.setSelected(true);
        selectAllButton.setOnClickListener(this);

        listContainer = (RelativeLayout) view.findViewById(R.id.list_container);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setOnClickListener(this);
        loginButton = view.findViewById(R.id.go_login);
        loginButton.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.shopcart_listview);
        // Only pull-down refresh is enabled; scroll loading and pull-up loading are turned off.
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setLastUpdatedLabel(DateUtil.formatNow());
        refreshListView.setOnRefreshListener(new CartRefreshListener(this));
        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        // A transparent cache hint, background and selector with no divider leave all row styling
        // to the adapter's views.
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setBackgroundColor(getResources().getColor(R.color.transparent));
        listView.setSelector(R.color.transparent);
        listView.setDivider(null);

        // init listview and adapter
        cartAdapter = new CartAdapter(this.hostActivity);
        cartAdapter.setListener(this);

        listView.setAdapter(cartAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Inside MainActivity the cart reloads only when the activity reports that it needs a
        // refresh; elsewhere it reloads on every resume.
        if (fromMain) {
            if (((MainActivity) activity).needRefreshCart()) {
                refreshListView.doPullRefreshing(true, 0);
            }
        } else {
            refreshListView.doPullRefreshing(true, 0);
        }
    }

    @Override
    public void loadCart() {
        super.loadCart();
        // Any reload leaves edit mode, so the rebuilt rows start in checkout mode.
        editing = false;
        refreshEditUi();
        boolean loggedin = !TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken());
        // No request is sent without network or a saved token. When logged in, the empty state
        // shows the network message. When not logged in, it shows the status_f4 message with the
        // login button visible. The pull spinner is stopped here because no reply will arrive to
        // stop it.
        if (!NetworkUtils.isNetworkAvailable(true) || !loggedin) {
            showEmptyState(true, getResources().getString(
                    loggedin ? R.string.no_available_network
                            : R.string.status_f4), loggedin);
            hideLoading();
            finishRefresh(refreshListView);
        } else {
            RequestParams params = new RequestParams();
            params.put("cartId", LiziApplication.getInstance().getShopCartId());
            // Request code 2 routes the reply to the cart branch of handleResponse.
            ApiClient.request("cart/indexV4", params, true, 2, this);
        }
    }

    /**
     * When isEmpty is false, this only swaps back to the list and ignores message and loggedin.
     */
    public void showEmptyState(boolean isEmpty, String message, boolean loggedin) {
        if (isEmpty) {
            listContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(message);
            if (loggedin) loginButton.setVisibility(View.GONE);
            else loginButton.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshEditUi() {
        // Passes the edit flag to the adapter as its select lock. In edit mode the amount is
        // hidden and the label switches to the select-all text; otherwise the label shows the
        // total text.
        cartAdapter.setSelectLocked(editing);
        menuIcon.setImageResource(editing ? R.drawable.icon_done : R.drawable.icon_edit);
        totalMoney.setVisibility(editing ? View.GONE : View.VISIBLE);
        totalLabel.setText(editing ? R.string.select_all : R.string.total_colon);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.icon_menu:
                // Entering edit mode clears every selection and leaving it selects everything
                // again. refreshEditUi then swaps the icon and labels.
                if (editing) {
                    editing = false;
                    setAllSelected(true);
                } else {
                    editing = true;
                    setAllSelected(false);
                }
                refreshEditUi();
                break;
            case R.id.empty_text:
                // Tapping the empty text retries the load with the loading indicator shown.
                showLoading();
                loadCart();
                break;
            case R.id.go_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.buy:
                // In edit mode the same button deletes after logging an analytics event. Otherwise
                // it checks out with the ids gathered by the last onDataChanged.
                if (editing) {
                    MobclickAgent.onEvent(this.hostActivity, "购物车_删除点击");
                    deleteSelected();
                } else {
                    // Without a saved token, checkout opens the login screen instead.
                    if (!TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
                        String selectIds = selectedIds.toString();
                        if (TextUtils.isEmpty(selectIds)) {
                            showToast(getString(R.string.status_f84));
                        } else {
                            MobclickAgent.onEvent(this.hostActivity, "购物车_结算点击");
                            Intent intent = new Intent(this.hostActivity,
                                    OrderConfirmActivity.class);
                            intent.putExtra("lineItemIds", selectIds);
                            startActivity(intent);
                        }
                    } else {
                        this.hostActivity.startActivity(new Intent(this.hostActivity, LoginActivity.class));
                    }
                }
                break;
            case R.id.all_select:
                // Flips the button's own state and applies it to every store row and goods row.
                boolean newSelected = !selectAllButton.isSelected();
                selectAllButton.setSelected(newSelected);
                setAllSelected(newSelected);
                break;

        }
    }

    /**
     * Sets the flag on store rows and goods rows only, leaving promotion rows alone. onDataChanged
     * then recomputes the total, the ids and the buy text.
     */
    private void setAllSelected(boolean selected) {
        List<CartEntry> entries = cartAdapter.getData();
        for (int i = 0; i < entries.size(); i++) {
            CartEntry entry = entries.get(i);
            if (entry.isStore()) {
                entry.getStore().setSelected(selected);
            } else if (entry.isGood()) {
                entry.getItem().setSelected(selected);
            }
        }
        onDataChanged();
    }

    private void deleteSelected() {
        // Does nothing outside edit mode. Unlike checkout, selected goods are included whatever
        // their status.
        if (!editing) return;
        List<CartEntry> entries = cartAdapter.getData();
        StringBuffer selectIds = new StringBuffer();
        int count = 0;
        for (CartEntry entry : entries) {
            if (entry.isGood() && entry.getItem().isSelected()) {
                // The counter advances only for matches, so a comma precedes every id but the
                // first.
                if (count > 0) {
                    selectIds.append(",");
                }
                selectIds.append(entry.getItem().getCartDetailId());
                count++;
            }
        }
        // For selected ids a1 and b2 the request parameter is a1,b2. With nothing selected, only a
        // toast is shown.
        if (TextUtils.isEmpty(selectIds)) {
            showToast(getString(R.string.status_f84));
        } else {
            showLoading();
            RequestParams params = new RequestParams();
            params.put("cartId", LiziApplication.getInstance().getShopCartId());
            params.put("cartDetailIds", selectIds.toString());
            // Request code 7 routes the reply to the delete branch, which leaves edit mode and
            // rebuilds from the returned cart.
            ApiClient.request("cart/deleteV2", params, true, 7, this);
        }
    }

    @Override
    public void handleResponse(ApiResponse response, int apiCode) {
        // Replies can arrive after the fragment has left its activity. Returning early keeps them
        // from touching views or resources of a detached fragment.
        if (getActivity() == null || getActivity().isFinishing()) return;
        super.handleResponse(response, apiCode);
        switch (apiCode) {
            case 2: {
                // On error with no saved token, the empty state shows status_f4; the last argument
                // hides the login button.
                if (response.hasError()) {
                    showToast(response.getMessage());
                    boolean loggedin = !TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken());
                    if (!loggedin) {
                        showEmptyState(true,
                                getResources().getString(R.string.status_f4),
                                true);
                    }
                } else {
                    loadCartData(response.getData());
                }
                // The pull spinner is stopped and its update time refreshed after both success and
                // error.
                if (refreshListView != null) {
                    finishRefresh(refreshListView);
                    updateRefreshTime(refreshListView);
                }
            }
            break;
            case 5: {
                if (response.hasError()) {
                    showToast(response.getMessage());
                } else {
                    // Code 5 answers a quantity change, so the rebuild keeps the user's current
                    // selections.
                    applyCart(response.getData(), true);
                }
            }
            break;
            case 7: {
                if (response.hasError()) {
                    showToast(response.getMessage());
                } else {
                    editing = false;
                    refreshEditUi();
                    loadCartData(response.getData());
                }
            }
            break;
            case 21: {
                if (response.hasError()) {
                    showToast(response.getMessage());
                } else {
                    // Code 21 answers a coupon tap; the dialog opens only if coupons came back.
                    showCoupons(response.getData());
                }
            }
            break;
        }
    }

    /**
     * Full reload that takes selection state from the fresh rows rather than from the previous
     * list.
     */
    private void loadCartData(JsonObjectWrapper resultJson) {
        applyCart(resultJson, false);
    }

    private void applyCart(JsonObjectWrapper resultJson, boolean preserve) {
        // handle shopcart id
        String shopcartId = resultJson.optString("cartId");
        LiziApplication.getInstance().setShopCartId(shopcartId);
        // handle item list
        List<PromotionInfo> items = new ArrayList<PromotionInfo>();
        SafeJsonArray itemsArray = resultJson.getArray("cartList");
        for (int i = 0, size = itemsArray.length(); i < size; i++) {
            items.add(new PromotionInfo(itemsArray.getObject(i)));
        }
        // buildItems runs before setData because syncItemSelection and refreshStoreSelectable read
        // the adapter's previous list to carry selections over.
        List<CartEntry> entries = buildItems(items, preserve);
        // An empty row list switches to the empty layout with the login button hidden.
        showEmptyState(entries.isEmpty(),
                getResources().getString(R.string.gouwuchetishi), true);
        cartAdapter.setData(entries);
        onDataChanged();
        updateCartCount(resultJson.optInt("total"));
        // If any goods qualified for limitedItems, message 1000 is queued for delivery after 1000
        // ms. buildItems cancels pending messages first, so a reload does not leave an earlier one
        // queued.
        if (limitedItems.size() > 0) {
            handler.sendEmptyMessageDelayed(1000, 1000);
        }
    }

    /**
     * Saves the count on the application and sets the MainActivity badge only when hosted there.
     * The count is appended to the title when positive: 3 gives the cart title followed by 3,
     * while zero gives the bare title.
     */
    private void updateCartCount(int n) {
        LiziApplication.getInstance().setBadgeCount(n);
        if (fromMain) ((MainActivity) getActivity()).setCartBadge(n);
        titleText.setText(new StringBuilder()
                .append(getResources().getString(R.string.tab_shopcart))
                .append(n > 0 ? String.valueOf(n) : "").toString());
    }

    /**
     * Flattens each store group into rows in a fixed order. That order is the store row, then each
     * full-gift header with its goods and optional condition row, then each full-reduce header
     * with its goods, then the activity header with its goods, then the plain goods. Only the
     * first plain row is flagged as first. Promotion goods use GOOD_ACTIVITY and plain goods the
     * default type. calculateFullGiftPrice relies on this layout to find the row after a gift's
     * goods.
     */
    private List<CartEntry> buildItems(List<PromotionInfo> items, boolean preserve) {
        // clear the countdown list and msg first
        handler.removeMessages(1000);
        limitedItems = new ArrayList<CartEntry>();
        List<CartEntry> entries = new ArrayList<CartEntry>();
        for (PromotionInfo info : items) {
            CartEntry entry = new CartEntry(info.getStore());
            entries.add(entry);
            List<FullGiftPromotion> promotions = info.getFullGifts();
            if (promotions != null && promotions.size() > 0) {
                for (FullGiftPromotion fullGift : promotions) {
                    entry = new CartEntry(fullGift, info.getStore().getId());
                    entries.add(entry);
                    for (CartItem item : fullGift.getItems()) {
                        entry = new CartEntry(item, info.getStore().getId(), CartEntry.EntryType.GOOD_ACTIVITY);
                        entries.add(entry);
                    }
                    FullGiftPromotion.GiftCondition condition = fullGift.getCondition();
                    if (condition != null) {
                        entry = new CartEntry(condition, info.getStore().getId());
                        entries.add(entry);
                    }
                }
            }
            List<FullReducePromotion> reduces = info.getFullReduces();
            if (reduces != null && reduces.size() > 0) {
                for (FullReducePromotion reduce : reduces) {
                    entry = new CartEntry(reduce, info.getStore().getId());
                    entries.add(entry);
                    for (CartItem item : reduce.getItems()) {
                        entry = new CartEntry(item, info.getStore().getId(), CartEntry.EntryType.GOOD_ACTIVITY);
                        entries.add(entry);
                    }
                }
            }
            ActivityInfo activityInfo = info.getActivityInfo();
            if (activityInfo != null) {
                entry = new CartEntry(activityInfo, info.getStore().getId());
                entries.add(entry);
                for (CartItem item : activityInfo.getItems()) {
                    entry = new CartEntry(item, info.getStore().getId(), CartEntry.EntryType.GOOD_ACTIVITY);
                    entries.add(entry);
                }
            }
            int positionInStore = 0;
            for (CartItem item : info.getItems()) {
                entry = new CartEntry(item, info.getStore().getId());
                entry.setFirst(positionInStore == 0);
                entries.add(entry);
                positionInStore++;
            }
        }
        CartEntry entry;
        int count = entries.size();
        //preserve selection
        for (int index = 0; index < count; index++) {
            entry = entries.get(index);
            // Every row gets its final index in the flat list.
            entry.setPosition(index);
            // With preserve, a good takes the selection of the row with the same cart detail id in
            // the old list.
            if (preserve && entry.isGood()) {
                syncItemSelection(entry.getItem());
            }
            // Only NORMAL goods with a left time above 1000 join limitedItems; an item at exactly
            // 1000 does not.
            if (entry.isGood() && entry.getItem().getLeftTime() > 1000 && entry.getItem().getStatus().equals("NORMAL")) {
                limitedItems.add(entry);
            }
        }
        // update store selected status
        if (preserve) {
            for (int i = 0; i < count; i++) {
                entry = entries.get(i);
                if (entry.isStore()) {
                    refreshStoreSelectable(entry.getStore());
                }
            }
        }
        return entries;
    }

    /**
     * Copies the selection of the first old row whose cart detail id matches, ignoring case. An
     * item with no match keeps its own flag.
     */
    private void syncItemSelection(CartItem item) {
        for (CartEntry entry : cartAdapter.getData()) {
            if (entry.isGood() && item.getCartDetailId().equalsIgnoreCase(entry.getItem().getCartDetailId())) {
                item.setSelected(entry.getItem().isSelected());
                break;
            }
        }
    }

    /**
     * A store is selected only when every one of its goods is selected. It matches goods by store
     * id, case-insensitively.
     */
    private void refreshStoreSelectable(Store store) {
        boolean selectable = true;
        for (CartEntry entry : cartAdapter.getData()) {
            if (entry.isGood() && (entry.getStoreId().equalsIgnoreCase(store.getId()))) {
                if (!entry.getItem().isSelected()) {
                    selectable = false;
                    break;
                }
            }
        }
        store.setSelected(selectable);
    }

    /**
     * Computes the total before notifyDataSetChanged. calculateFullGiftPrice may insert, replace
     * or remove rows in the adapter's list, so the notify must follow those edits.
     */
    @Override
    public void onDataChanged() {
        double total = calculateTotal(cartAdapter.getData());
        cartAdapter.notifyDataSetChanged();
        List<CartEntry> entries = cartAdapter.getData();
        selectedIds = new StringBuffer();
        int count = 0, selCount = 0, size = entries.size();
        boolean allSelected = true;
        for (int idx = 0; idx < size; idx++) {
            CartEntry entry = entries.get(idx);
            if (entry.isGood()) {
                // Outside edit mode, take selected NORMAL goods a1 with count 2 and b2 with count
                // 1, plus a selected non-NORMAL good with count 3. They give ids a1,b2 and a count
                // of 3. In edit mode the count becomes 6 while the ids stay the same.
                if (entry.getItem().isSelected()) {
                    if (entry.getItem().getStatus().equals("NORMAL")) {
                        // The separator is keyed on ids already written, so a comma precedes
                        // every id but the first.
                        if (selectedIds.length() > 0) selectedIds.append(",");
                        selectedIds.append(entry.getItem().getCartDetailId());
                        count += entry.getItem().getCount();
                    } else if (editing) {
                        count += entry.getItem().getCount();
                    }
                } else if (editing || "NORMAL".equalsIgnoreCase(entry.getItem().getStatus())) {
                    allSelected = false;
                }
            }
        }
        selectAllButton.setSelected(allSelected);

        // The buy text shows the delete string or the compute string, filled with the item count.
        buyButton.setText(getString(editing ? R.string.cart_delete : R.string.cart_compute, count));
        totalMoney.setText(PriceFormatter.format(total));
    }

    /**
     * Iterates over a copy because calculateFullGiftPrice changes the adapter's list, which would
     * invalidate an iterator over that same list. Plain GOOD rows add their total price when
     * selected and NORMAL. NYNJ, FULLGIFT and FULLREDUCE headers add their computed group totals,
     * and other row types add nothing directly.
     */
    private double calculateTotal(List<CartEntry> entries) {
        List<CartEntry> copyEntries = new ArrayList<CartEntry>();
        copyEntries.addAll(entries);
        double total = 0;
        //noinspection Convert2streamapi
        for (CartEntry entry : copyEntries) {
            if (entry.getType() == CartEntry.EntryType.GOOD) {
                CartItem item = entry.getItem();
                if (item.isSelected() && item.getStatus().equals("NORMAL")) {
                    total += item.getTotalPrice();
                }
            } else if (entry.getType() == CartEntry.EntryType.NYNJ) {
                total += calculateBundlePrice(entry.getActivityInfo());
            } else if (entry.getType() == CartEntry.EntryType.FULLGIFT) {
                total += calculateFullGiftPrice(entry.getFullGift());
            } else if (entry.getType() == CartEntry.EntryType.FULLREDUCE) {
                total += calculateReducePrice(entry.getFullReduce());
            }
        }
        return total;
    }

    /**
     * Prices selected NORMAL goods in full groups at the group price and the remainder at item
     * prices, taking the remainder from the last selected item backwards. Take a group count of 3
     * and a group price of 10, with items of count 2 at 4 and count 2 at 5. These total 4 units:
     * one group costs 10 and the leftover unit is priced at 5 from the last item, giving 15.
     * getGroupCount must not be zero, or the integer division throws.
     */
    private double calculateBundlePrice(ActivityInfo info) {
        int count = 0;
        List<CartItem> items = info.getItems();
        List<CartItem> selectedItems = new ArrayList<CartItem>();
        for (CartItem item : items) {
            if (item.isSelected() && item.getStatus().equals("NORMAL")) {
                selectedItems.add(item);
            }
        }
        for (CartItem item : selectedItems) {
            count += item.getCount();
        }
        int activityCount = count / info.getGroupCount();
        int commonCount = count % info.getGroupCount();
        double total = activityCount * Double.parseDouble(info.getGroupPrice());
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            CartItem item = selectedItems.get(i);
            // If more units remain than this item holds, all of its units are charged and the walk
            // continues. Otherwise the remaining units are charged at its price and the walk
            // stops, including when none remain.
            if (commonCount > item.getCount()) {
                total += Double.parseDouble(item.getPrice()) * item.getCount();
                commonCount -= item.getCount();
            } else {
                total += commonCount * Double.parseDouble(item.getPrice());
                break;
            }
        }
        return total;
    }

    /**
     * Returns the promotion's own total. As a side effect, it keeps the row right after the
     * promotion's goods in step with its condition.
     */
    private double calculateFullGiftPrice(FullGiftPromotion promotion) {
        double total = promotion.getTotal();
        FullGiftPromotion.GiftCondition condition =
                promotion.getCondition();
        List<CartEntry> entries = cartAdapter.getData();
        int size = entries.size();
        for (int index = 0; index < size; index++) {
            CartEntry entry = entries.get(index);
            if (entry.getType() == CartEntry.EntryType.FULLGIFT &&
                    entry.getFullGift().getId().equalsIgnoreCase(promotion.getId())) {
                // found this promotion, try to update subsequent free gift
                int giftIndex = index + promotion.getItems().size() + 1;
                if (giftIndex < size) {
                    // in boundary
                    CartEntry giftEntry = entries.get(giftIndex);
                    // A gift row in that slot is replaced by the condition row, or removed when
                    // there is no condition. Any other row gets a condition row inserted before it
                    // when a condition exists. A slot past the end is left untouched.
                    if (giftEntry.getType() == CartEntry.EntryType.GOOD_GIFT) {
                        if (condition == null) {
                            // just remove the gift
                            entries.remove(giftIndex);
                        } else {
                            // replace gift with condition
                            entries.set(giftIndex,
                                    new CartEntry(condition, entry.getStoreId()));
                        }
                    } else if (condition != null) {
                        entries.add(giftIndex,
                                new CartEntry(condition, entry.getStoreId()));
                    }
                }
                // Only the first header with a matching id is handled.
                break;
            }
        }
        return total;
    }

    /**
     * Subtracts the condition's reduce amount from the promotion total: 100 with an amount of 20
     * gives 80, and no condition leaves 100. A non-numeric amount makes parseDouble throw.
     */
    private double calculateReducePrice(FullReducePromotion promotion) {
        double total = promotion.getTotal();
        FullReducePromotion.ReduceCondition condition =
                promotion.getCondition();
        if (condition != null) {
            total -= Double.parseDouble(condition.getReduceAmount());
        }
        return total;
    }

    /**
     * Sends the new quantity for the item's cart detail id; the code 5 reply rebuilds the cart
     * while keeping selections.
     */
    @Override
    public void onQuantityChanged(int newQuantity, CartEntry entry) {
        RequestParams params = new RequestParams();
        params.put("cartId", LiziApplication.getInstance().getShopCartId());
        params.put("itemCount", String.valueOf(newQuantity));
        params.put("cartDetailId", entry.getItem().getCartDetailId());
        ApiClient.request("cart/add", params, true, 5, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued message 1000 so that none reaches the handler after the fragment is
        // destroyed.
        handler.removeMessages(1000);
    }
    @Override
    public void onCouponClick(Store store) {
        selectedStore = store;
        RequestParams requestParams = new RequestParams();
        requestParams.put("storeNum", store.getStoreNum());
        ApiClient.simpleRequest("store/coupons", requestParams, 21, this);
    }

    private void showCoupons(JsonObjectWrapper resultJson) {
        List<Coupon> coupons = new ArrayList<Coupon>();
        SafeJsonArray couponsArray = resultJson.getArray("coupons");
        // A missing coupons array is treated like an empty one, and nothing is shown when no
        // coupons came back.
        if (couponsArray != null) {
            for (int i = 0, len = couponsArray.length(); i < len; i++) {
                coupons.add(new Coupon(couponsArray.getObject(i),
                        "NOTUSED"));
            }
        }
        if (coupons.size() > 0) {
            CartCouponDialog dialog = new CartCouponDialog(getActivity());
            dialog.show();
            dialog.setCoupons(selectedStore, coupons);
        }
    }
}
