/*
 * Shows the user's footprint list of viewed goods on top of BaseListActivity, which gets the list
 * view, the adapter and the empty-state text and images through the overridden getters.
 * FootprintLoadTask does the loading behind a loading dialog. The clear action opens a
 * confirmation dialog whose listeners receive this activity. refreshFootprints redraws the list,
 * hides the clear action when nothing is left and closes the DataManager. Tapping a row opens the
 * goods detail page for that item.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.adapter.FootprintAdapter;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.data.DataManager;
import com.lorvalin.app.bean.GoodsItem;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LookOffActivity extends BaseListActivity {

	ArrayList<GoodsItem> footprints;
	private ListView listView;
	TextView clearText;
	private DataManager dataManager;

	@Override
	public void onItemClick(Object o, int i) {
		GoodsItem item = (GoodsItem) o;
		openGoodsDetail(item, i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_off);
		initViews();
		// An analytics event is recorded each time the screen is created.
		MobclickAgent.onEvent(context, "我的丽子_我的足迹");
		loadData();
	}

	void initViews() {
		initTitleBar();
		titleText.setText(R.string.footprint);
		clearText = (TextView) findViewById(R.id.tv_action);
		clearText.setText(getString(R.string.clear));
		clearText.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lv_data);
		listView.setDivider(null);
		// With pauseOnScroll false and pauseOnFling true, image loading keeps running during a
		// slow drag and pauses only while the list flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		
		initListView();
	}

	@Override
	protected void loadData() {
		super.loadData();
		
		showLoadingDialog();
		new FootprintLoadTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (footprints != null) {
			footprints.clear();
			footprints = null;
		}

	}

	public DataManager getDataManager() {
		// Created on first use with the application context rather than the activity, and the same
		// instance is returned after that.
		if (dataManager == null)
			dataManager = new DataManager(getApplicationContext());
		return dataManager;
	}

	@Override
	public void onClick(View v) {
		if (R.id.tv_action == v.getId()) {
			// The clear action asks for confirmation in a dialog instead of acting right away.
			showClearDialog();
		} else {
			super.onClick(v);
		}
	}

	private void showClearDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show();
		dialog.setTitleText(getString(R.string.clear_footprint_title)).setMessageText("")
				.setPositiveText(getString(R.string.confirm))
				.setPositiveListener(new ClearConfirmListener(this, dialog))
				.setNegativeText(getString(R.string.cancel))
				.setNegativeListener(new ClearCancelListener(this, dialog));
	}

	final void refreshFootprints() {
		refreshList();
		// The clear action stays visible only while the list has entries, and the DataManager is
		// closed once the list has been refreshed.
		clearText.setVisibility(isListEmpty() ? View.GONE : View.VISIBLE);
		getDataManager().close();
	}

	@Override
	protected ListView getDataListView() {
		return listView;
	}

	@Override
	protected BaseListAdapter createAdapter() {
		return new FootprintAdapter(getApplicationContext(), 1, -1, true);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.none_footprint);
	}

	@Override
	protected Drawable getEmptyDrawable() {
		return getResources().getDrawable(R.drawable.ic_no_data);
	}

	@Override
	protected Drawable getEmptyBackground() {
		return super.getEmptyBackground();
	}

	public void openGoodsDetail(GoodsItem item, int position) {
		String itemId = item.getItemId();
		// An item with an empty id or the id "0" cannot be opened, so a message is shown instead.
		if (TextUtils.isEmpty(itemId) || "0".equals(itemId)) {
			showToast(R.string.cant_find_itemn);
		} else {
			// This screen's class name is stored under "activity_come_from" in the shared data
			// cache before the detail page starts, and the item id travels as the "itemId" extra.
			LiziApplication.getInstance().getDataCache().put("activity_come_from", this.getClass().getName());
			Intent intent = new Intent(getApplicationContext(),
					GoodsDetailActivity.class);
			intent.putExtra("itemId", itemId);
			startActivity(intent);
		}
	}
}
