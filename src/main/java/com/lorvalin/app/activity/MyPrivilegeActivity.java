/*
 * Lists the monthly free privileges a member can claim and handles claiming one. onCreate sets up
 * the list, an explanation drawer and an image-loader scroll listener, then loadData checks the
 * network and posts the gift request. parsePrivileges fills the list of PrivilegeItem entries from
 * the response. Tapping an entry calls onPrivilegeClick, which records selectedIndex and shows a
 * yes/no dialog. Confirming leads to receivePrivilege, which posts the item id to the buy
 * endpoint. showReceiveSuccess later reads the same index to open the success screen, so the list
 * and selectedIndex must not change between the click and the reply.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.PrivilegeAdapter;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.listener.OnPrivilegeClickListener;
import com.lorvalin.app.mode.PrivilegeItem;
import com.lorvalin.app.net.RequestSender;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPrivilegeActivity extends BaseActivity implements OnPrivilegeClickListener {

	String buyUrl = "vip/buy";
	private String giftUrl = "vip/monthlyFreeGift";
	/**
	 * The listener gets this activity, so its response can reach parsePrivileges and the views
	 * here.
	 */
	private ResponseListener giftListener = new PrivilegeGiftListener(this);
	ArrayList privileges;
	PrivilegeAdapter adapter;
	/**
	 * Set in onPrivilegeClick and read again in showReceiveSuccess, so both refer to the same
	 * entry in privileges.
	 */
	int selectedIndex;

	TextView titleView;
	ListView privilegeListView;

	SlidingDrawer explainDrawer;
	TextView explainHandleTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege);
		initTitleBar();
		backButton.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.my_privilege);

		titleView = (TextView) findViewById(R.id.my_privilege_title);
		privilegeListView = (ListView) findViewById(R.id.my_privilege_lv);
		privilegeListView.setRecyclerListener(new PrivilegeRecyclerListener(this));

		// scroll listener bound to the image loader
		privilegeListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		explainDrawer = (SlidingDrawer) findViewById(R.id.privilege_explain_sd);
		explainHandleTitle = (TextView) findViewById(R.id.privilege_explain_handle_title);

		explainDrawer.setOnDrawerOpenListener(new PrivilegeDrawerOpenListener(this));
		explainDrawer.setOnDrawerCloseListener(new PrivilegeDrawerCloseListener(this));
		loadData();
	}

	@Override
	public final void loadData() {
		// When offline, only a toast is shown, and the list keeps whatever it already held.
		if (!LiziApplication.getInstance().isNetworkAvailable()) {
			showToast(R.string.no_available_network);
		} else {
			showProgressDialog();
			sendRequest();
		}
	}

	@Override
	public final void sendRequest() {
		RequestParams params = createRequestParams();
		RequestSender.post(giftUrl, params, giftListener);
	}

	// fills the privilege list from the "freeItems" array of the response
	void parsePrivileges(ApiResponse response) {
		JSONArray array = response.optJSONArray("freeItems");
		int length = array.length();
		// A new list replaces the old one on each parse, sized to the array. For example, three
		// entries in "freeItems" give a list of three parsed items, in array order.
		privileges = new ArrayList<>(length);
		for (int i = 0; i < length; i++) {
			JSONObject object = array.optJSONObject(i);
			PrivilegeItem privilegeItem = new PrivilegeItem();
			privilegeItem.parse(object);
			privileges.add(privilegeItem);
		}
	}

	@Override
	public final void onPrivilegeClick(int index) {
		selectedIndex = index;
		final PrivilegeItem privilegeItem = (PrivilegeItem) privileges.get(index);
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		// The dialog is shown first and then given its texts and listeners through chained
		// setters. The confirm listener keeps privilegeItem so the claim request uses that exact
		// entry.
		confirmDialog.show();
		confirmDialog.setMessage("确定领取" + privilegeItem.getName() + "吗?").setTitle("").setCancelText("否")
		.setCancelListener(new PrivilegeDialogCancelListener(this, confirmDialog)).setConfirmText("是")
		.setConfirmListener(new PrivilegeDialogConfirmListener(this, confirmDialog, privilegeItem));
	}

	void receivePrivilege(PrivilegeItem privilegeItem) {
		if (!LiziApplication.getInstance().isNetworkAvailable()) {
			showToast(R.string.no_available_network);
		} else {
			showProgressDialog();
			RequestParams params = createRequestParams();
			// Only the item id is added to the common request parameters; the result goes to
			// buyListener.
			params.put("itemId", privilegeItem.getId());
			RequestSender.post(buyUrl, params, buyListener);
		}
	}

	void showReceiveSuccess() {
		// Reads the entry at selectedIndex again instead of taking a parameter, so it depends on
		// the earlier onPrivilegeClick call.
		PrivilegeItem privilegeItem = (PrivilegeItem) privileges.get(selectedIndex);
		Intent intent = new Intent(getApplicationContext(), SixtySuccessActivity.class);
		// The success screen receives the simple class name, which tells it where it was started
		// from, along with the goods name and URL.
		intent.putExtra("activity_come_from", MyPrivilegeActivity.class.getSimpleName());
		intent.putExtra("goodsName", privilegeItem.getName());
		intent.putExtra("url", privilegeItem.getUrl());
		startActivity(intent);
	}

	ResponseListener buyListener = new PrivilegeBuyListener(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (privileges != null) {
			privileges.clear();
			privileges = null;
		}
		if (adapter != null) {
			// The adapter is released before it is set to null, so it can free what it holds.
			adapter.release();
			adapter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyBackClick = keyCode == KeyEvent.KEYCODE_BACK;

		// if the drawer is opened, press "back" key only let the drawer closed
		if (keyBackClick && explainDrawer.isOpened()) {
			explainDrawer.animateClose();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
