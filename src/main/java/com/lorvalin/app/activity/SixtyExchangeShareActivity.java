/*
 * Shows a pull-to-refresh, expandable list of exchange groups and loads it in pages through
 * SixtyExchangeLoadThread. onCreate builds the list, an adapter over the shared items list and a
 * footer with a running progress animation, then asks for page 0. Scrolling to the end calls
 * loadMore, which reads a cursor from the last item and asks for page 1. Clicking an item either
 * posts updateTask on the handler at once or first opens SkuActivity, whose result sets the item's
 * skuId before the same task is posted. scheduleAlarm sets a one-shot alarm that broadcasts to
 * NotificationBroadcaster.
 */
package com.lorvalin.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.pullrefresh.MyExpandableListView;
import com.lorvalin.app.receiver.NotificationBroadcaster;
import com.lorvalin.app.views.VerificationDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SixtyExchangeShareActivity extends BaseActivity implements com.lorvalin.app.listener.OnExchangeItemListener, com.lorvalin.app.pullrefresh.OnLoadMoreListener {
	
    com.lorvalin.app.data.DataLoader dataLoader;
    
    com.lorvalin.app.mode.ExchangeItem selectedItem;
    
    private final String minuteItemListPath = "common/minuteItemList";

    com.lorvalin.app.adapter.SixtyExchangeAdapter adapter;
    MyExpandableListView listView;
    
    /**
     * Cursor of the last item shown; loadMore fills it just before asking for the next page, and
     * it stays empty until then.
     */
    String lastItemId = "";
    
    /**
     * Holds ExchangeGroup objects; the adapter is built on this same list, and hasGroup and
     * loadMore cast every element to ExchangeGroup.
     */
    ArrayList items;
    
    /**
     * loadMore does nothing while this equals 1.
     */
    int pageState = -1;
    ImageView footerProgress;
    TextView footerHint;
    
    String purchasePath = "cart/buy";
    /**
     * Static, so alarm ids keep rising across instances of this screen; it is incremented before
     * use, so the first alarm gets id 0.
     */
    static int notifyCount = -1;
    private View footerView;
    
    VerificationDialog dialog;
    
    int pendingIndex = -1;

    View headerView;
    android.content.Context eventTag = this;
    int itemType, itemKind;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        headerView = findViewById(R.id.title_bar);
    }

    /** Shows the loading dialog while a load or a buy runs. */
    void refreshUi() {
        showProgress();
    }
    
    public SixtyExchangeShareActivity() {
        this.items = new ArrayList();
    }

    Runnable loadTask = new SixtyExchangeLoadTask(this);
    
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_today_shopping_all);
        initTitleBar();
        this.headerView.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.taday_exchange_share));
		this.listView = (MyExpandableListView) findViewById(R.id.myExpandableListView);
		this.listView.setGroupIndicator(null);
		this.listView.setChildIndicator(null);
		this.listView.setScrollbarFadingEnabled(false);
		this.listView.setDivider(null);
		this.listView.setOnRefreshListener(new SixtyExchangeRefreshListener(this));
		// itemType and itemKind are still 0 here, since nothing in this class assigns them before
		// this call.
		this.adapter = new com.lorvalin.app.adapter.SixtyExchangeAdapter(this, this.items, this.itemType, this.itemKind);
        this.adapter.setOnItemListener(this);
        this.listView.setAdapter(this.adapter);
        
        // footer
        this.footerView = getLayoutInflater().inflate(R.layout.pull_to_load_footer, null);
        this.footerProgress = (ImageView) this.footerView.findViewById(R.id.pull_to_load_footer_progressbar);
        ((AnimationDrawable) this.footerProgress.getBackground()).start();
        this.footerHint = (TextView) this.footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        this.listView.addFooterView(this.footerView);
        this.listView.setVerticalScrollBarEnabled(true);
        this.listView.setOnGroupClickListener(new SixtyExchangeGroupClickListener(this));
        this.listView.setOnLoadMoreListener(this);
        this.dialog = new VerificationDialog(this);

		// umeng event analytics
		if (getIntent().getBooleanExtra("isFromNT", false)) {
			MobclickAgent.onEvent(this.eventTag, "推送提醒点击");
		}
        
        // The progress dialog is shown only when online; when offline, loadItems ends the list's
        // loading state instead.
        if (isNetworkAvailable()) {
            refreshUi();
        }
        
        loadItems(0);
    }

    /**
     * Lets other classes in this package start a load through the private loadItems.
     */
    static void requestItems(SixtyExchangeShareActivity activity, int page) {
        activity.loadItems(page);
    }
    
    /**
     * 载入特卖列表
     * @param page
     */
    private void loadItems(int page) {
        if (!isNetworkAvailable()) {
            this.listView.stopLoading();
            return;
        }
        new SixtyExchangeLoadThread(this, page).start();
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending runs of pollTask so it does not fire after the activity is destroyed.
        handler.removeCallbacks(this.pollTask);
    }

    Runnable pollTask = new SixtyExchangePollTask(this);

    // a group counts as already listed when its key and its start minute match
    static boolean hasGroup(SixtyExchangeShareActivity activity, com.lorvalin.app.mode.ExchangeGroup group) {
        for (Object obj : activity.items) {
            com.lorvalin.app.mode.ExchangeGroup existing = (com.lorvalin.app.mode.ExchangeGroup) obj;
            // Times are divided by 60000 into whole minutes, so 120000 and 179999 both give 2 and
            // count as the same minute, while 180000 gives 3.
            if (existing.getKey().equals(group.getKey()) && group.getTime() / 60000 == existing.getTime() / 60000) {
                return true;
            }
        }
        return false;
    }
	
    @Override
	public final void onFilterChanged( String filter) {
	}

    @Override
    public final void loadMore() {
        // Runs only when there is at least one group; with an empty list no more is ever
        // requested.
        if (pageState != 1 && !this.items.isEmpty()) {
            // The cursor for the next page is read from the last item of the last group.
            java.util.List groupItems = ((com.lorvalin.app.mode.ExchangeGroup) this.items.get(this.items.size() - 1)).getItems();
            if (groupItems == null || groupItems.isEmpty()) {
                return;
            }
            // Example: a last item whose cursor is 57 sets lastItemId to "57".
            lastItemId = new StringBuilder(String.valueOf(((com.lorvalin.app.mode.ExchangeItem) groupItems.get(groupItems.size() - 1)).getCursor())).toString();
            loadItems(1);
        }
    }
    
    Runnable updateTask = new SixtyExchangeUpdateTask(this);
    
    @Override
    public final void onItemClick(com.lorvalin.app.mode.ExchangeItem orproduct, View view) {

		// Stored first so that onActivityResult can update this item after SkuActivity returns.
		selectedItem = orproduct;
		if (isNetworkAvailable()) {
			ArrayList list = orproduct.getSkuList();
			// Items with no variant list skip SkuActivity and go straight to updateTask, with the
			// progress dialog showing.
			if (list == null || list.isEmpty()) {
				refreshUi();
				this.handler.post(this.updateTask);
				return;
			}
			Intent intent3 = new Intent(this, SkuActivity.class);
			intent3.putExtra("itemId", this.selectedItem.getItemId());
			intent3.putExtra("skuId", this.selectedItem.getSkuId());
			intent3.putExtra("isCanBuy", this.selectedItem.isCanBuy());
			intent3.putExtra("activityCode", 21);
			intent3.putExtra("oldPrice", this.selectedItem.getOldPrice());
			intent3.putExtra("nalaPrice", this.selectedItem.getNalaPrice());
			intent3.putParcelableArrayListExtra("sku_datas", list);
			// Request code 100 is the one onActivityResult checks for.
			startActivityForResult(intent3, 100);
		}
    }

	@Override
	public final void scheduleAlarm(long remainingTime, String pickerDisplaText) {
		// Each alarm gets a new id, also used as the PendingIntent request code, so a later alarm
		// does not replace an earlier pending one.
		this.notifyCount += 1;
		MobclickAgent.onEvent(this.eventTag, "开抢提醒消息发送条数");
		AlarmManager am = (AlarmManager) getSystemService("alarm");
		Intent intent = new Intent(this, NotificationBroadcaster.class);
		intent.setAction("AlarmReceiver");
		intent.putExtra("goodsname", pickerDisplaText);
		intent.putExtra("time", 60L);
		intent.putExtra("id", this.notifyCount);
		// Fires remainingTime milliseconds after the current wall-clock time.
		am.set(0, System.currentTimeMillis() + remainingTime, PendingIntent.getBroadcast(getApplicationContext(), this.notifyCount, intent, 268435456));
	}
	
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Acts only on result code -1 for request 100 with data present, and only when an item was
        // selected.
        if (arg1 == -1 && arg2 != null && arg0 == 100 && this.selectedItem != null) {
            // The skuId extra is read as a string; if it is missing or not a number, parseLong
            // throws.
            this.selectedItem.setSkuId(Long.parseLong(arg2.getStringExtra("skuId")));
            this.handler.post(this.updateTask);
        }
    }

}
