/*
 * Shows the products the user has viewed, read from a local database on a background task and
 * displayed through the list logic inherited from BaseListActivity. checkNetworkAndLoad starts the
 * load, the task hands the rows to setData, and the clear menu is visible only while the list has
 * entries. Clearing goes through a confirmation dialog whose listeners receive this activity, and
 * refreshHistory empties both the shown list and the stored history. Tapping an entry opens the
 * product detail screen for its item id.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.HistoryAdapter;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.GoodsItem;
import com.lorvalin.app.db.ViewHistoryDb;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.util.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 商品的足迹
 */
public class GoodHistoryActivity extends BaseListActivity<GoodsItem> {

    private ArrayList<GoodsItem> historyList;
    private ViewHistoryDb historyDao;

    private TextView clearMenuText;
    private ListView historyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_history);
        initViews();
        checkNetworkAndLoad();
    }

    void initViews() {
        initTitleBar();
        titleText.setText(R.string.look_off_title);
        clearMenuText = (TextView) findViewById(R.id.text_menu); // 清空足迹
        clearMenuText.setText(getString(R.string.look_off_clear));
        clearMenuText.setOnClickListener(this);
        historyListView = (ListView) findViewById(R.id.look_off_lv);
        historyListView.setDivider(null);
        // With these flags, image loading pauses during a fling but continues during a normal
        // scroll.
        historyListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true));
        initAdapter();
    }

    @Override
    protected void checkNetworkAndLoad() {
        super.checkNetworkAndLoad();
        // The history comes from the local database, so this load runs regardless of network
        // state.
        new LoadHistoryTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyList != null) {
            historyList.clear();
            historyList = null;
        }
    }

    public ViewHistoryDb getHistoryDao() {
        // Created lazily with the application context, so it holds no reference to the activity;
        // the background task is usually the first caller.
        if (historyDao == null) {
            historyDao = new ViewHistoryDb(getApplicationContext());
        }
        return historyDao;
    }

    @Override
    public void onClick(View v) {
        if (R.id.text_menu == v.getId()) {
            showClearDialog();
        } else {
            super.onClick(v);
        }
    }

    private void showClearDialog() {
        ConfirmDialog clearDialog = new ConfirmDialog(this);
        clearDialog.show();
        clearDialog.setMessageText(getString(R.string.lz_str_empty_history_confirm)).setTitleText("")
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftClickListener(new ClearHistoryCancelListener(this, clearDialog))
                .setRightButtonText(getString(R.string.confirm))
                .setRightClickListener(new ClearHistoryConfirmListener(this, clearDialog));
    }

    final void refreshHistory() {
        clearData();
        // Visibility is checked after clearData so the menu disappears with the now empty list;
        // the stored rows are then deleted as well.
        clearMenuText.setVisibility(isDataEmpty() ? View.GONE : View.VISIBLE);
        getHistoryDao().clearItems();
    }

    @Override
    protected ListView getListView() {
        return historyListView;
    }

    @Override
    protected ItemAdapter<GoodsItem> createAdapter() {
        return new HistoryAdapter(getApplicationContext(), 1, -1, true);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_history);
    }

    @Override
    protected Drawable getEmptyIcon() {
        return getResources().getDrawable(R.drawable.img_look_off_nodata);
    }

    @Override
    protected Drawable getEmptyDrawable() {
        return super.getEmptyDrawable();
    }

    private class LoadHistoryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread so the database read does not block the UI; historyList is
            // read again only in onPostExecute, on the main thread.
            ViewHistoryDb db = getHistoryDao();
            historyList = db.getItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            onLoadComplete();
            // A null result becomes an empty list, so the adapter always gets a list and the empty
            // view can appear.
            setData(historyList == null ? new ArrayList<GoodsItem>() : historyList);
            clearMenuText.setVisibility(isDataEmpty() ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(GoodsItem item, int position) {
        MobclickAgent.onEvent(context, "\u8db3\u8ff9_\u5546\u54c1\u70b9\u51fb");
        String itemId = item.getItemId();
        // An empty id or "0" cannot open a detail page, so a toast is shown instead.
        if (!TextUtils.isEmpty(itemId) && !"0".equals(itemId)) {
            // Records this class name in the application's data provider under
            // "activity_come_from" before the detail screen opens.
            LiziApplication.getInstance().getDataProvider().put("activity_come_from", getClass().getName());
            Intent intent = new Intent(getApplicationContext(), GoodDetailActivity.class);
            intent.putExtra("itemId", itemId);

            startActivity(intent);
        } else {
            showToast(R.string.status_f20);
        }
    }

}
