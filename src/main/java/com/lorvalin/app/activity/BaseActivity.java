package com.lorvalin.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.manager.ActivityStack;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the app's screens: a main-thread handler, toasts, one loading dialog, the title bar of
 * base_title_bar (looked up whenever a layout is set) and the answer of the screen's requests.
 * The screens call the same member under several names; each name is kept.
 */
public class BaseActivity extends FragmentActivity implements ResponseListener, View.OnClickListener {

	/** Message of {@link #handler} carrying "text" and "isFailed": shows the status view. */
	public static final int MSG_STATUS = 1;

	protected Context context = this;
	/**
	 * On the main looper, so a message sent from a worker thread still runs its view work on the
	 * UI thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_STATUS) {
				Bundle data = msg.getData();
				showStatusView(data.getString("text"), data.getBoolean("isFailed"));
			}
		}
	};
	/**
	 * The same handler object under a second name.
	 */
	protected Handler mainHandler = handler;
	protected View rootView;
	protected View backButton, backView, titleBack;
	protected TextView titleText, titleTextView, titleView, headerTitle;
	protected TextView rightButton;
	protected FrameLayout containerLayout;
	protected ProgressDialog progressDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean isLoading, isLoadingMore, isRequesting;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTitleBar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTitleBar();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initTitleBar();
	}

	/** Looks up the title bar of the current layout; its back view closes the screen. */
	protected void initTitleBar() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// The first view of the layout, or the content frame itself when it has none.
		rootView = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : content;
		// All the back names point at one view; each is null when the layout has no arrow_layout.
		backButton = backView = titleBack = findViewById(R.id.arrow_layout);
		if (backView != null) {
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Null when the layout has no title_text.
		titleText = titleTextView = titleView = headerTitle = (TextView) findViewById(R.id.title_text);
		rightButton = (TextView) findViewById(R.id.text_menu);
	}

	protected void initToolbar() {
		initTitleBar();
	}

	protected void initTopBar() {
		initTitleBar();
	}

	protected void initializeTitle() {
		initTitleBar();
	}

	protected void initHeader() {
		initTitleBar();
	}

	protected void setupTitleBar() {
		initTitleBar();
	}

	@Override
	public void onClick(View v) {
	}

	public void goBack() {
		finish();
	}

	public void onArrowLayoutClick() {
		finish();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastMessage(String text) {
		showToast(text);
	}

	public void showToastById(int resId) {
		showToast(resId);
	}

	public void showToastRes(int resId) {
		showToast(resId);
	}

	public void showMessage(String text) {
		showToast(text);
	}

	public void onErrorMessage(String text) {
		showMessage(text);
	}

	public void showNetworkError() {
		showToast(R.string.no_available_network);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showProgressDialog() {
		// Showing a dialog on a closing activity can fail with a bad window token, so nothing is
		// shown then.
		if (isFinishing()) {
			return;
		}
		// One dialog per screen, made on first use and reused afterwards.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showLoading() {
		showProgressDialog();
	}

	public void showProgress() {
		showProgressDialog();
	}

	public void showLoadingDialog() {
		showProgressDialog();
	}

	public void hideLoading() {
		dismissProgressDialog();
	}

	public void dismissProgress() {
		dismissProgressDialog();
	}

	public void dismissLoadingDialog() {
		dismissProgressDialog();
	}

	public void dismissLoading() {
		dismissProgressDialog();
	}

	/** Hides the loading dialog; the screen puts its status text up with {@link #setStatusText}. */
	public void showStatusView(String text, boolean isFailed) {
		dismissProgressDialog();
	}

	/** The status text (id error_textView) of the layout; a failure can be tapped to try again. */
	public void setStatusText(String text, boolean isFailed) {
		TextView status = (TextView) findViewById(R.id.error_textView);
		if (status != null) {
			status.setText(text);
			status.setVisibility(View.VISIBLE);
			// Only a failure is tappable; the tap goes to this screen's onClick, so a screen that
			// retries overrides it.
			status.setOnClickListener(isFailed ? this : null);
		}
	}

	/** Opens the login screen (account area). */
	public void startLogin() {
		startActivity(new Intent().setClassName(this, "com.lorvalin.app.activity.LoginActivity"));
	}

	public void startLoadingMore() {
		isLoadingMore = true;
	}

	/* The end of a pull view's refresh (pull down) and load-more (pull up), under the screens' names. */
	public void onRefreshComplete(PullToRefreshBase<?> view) {
		view.onPullDownRefreshComplete();
	}

	public void completeRefresh(PullToRefreshBase<?> view) {
		onRefreshComplete(view);
	}

	public void stopRefresh(PullToRefreshBase<?> view) {
		onRefreshComplete(view);
	}

	public void stopPullDownRefresh(PullToRefreshBase<?> view) {
		onRefreshComplete(view);
	}

	public void completePullDown(PullToRefreshBase<?> view) {
		onRefreshComplete(view);
	}

	public void finishPullDownRefresh(PullToRefreshBase<?> view) {
		onRefreshComplete(view);
	}

	public void onLoadComplete(PullToRefreshBase<?> view) {
		view.onPullUpRefreshComplete();
	}

	public void completeLoadMore(PullToRefreshBase<?> view) {
		onLoadComplete(view);
	}

	public void stopPullUpRefresh(PullToRefreshBase<?> view) {
		onLoadComplete(view);
	}

	public void completePullUp(PullToRefreshBase<?> view) {
		onLoadComplete(view);
	}

	public void finishPullUpRefresh(PullToRefreshBase<?> view) {
		onLoadComplete(view);
	}

	/** Stamps the pull view's "last updated" label with label and the time now. */
	public static void setRefreshTime(PullToRefreshBase<?> view, String label) {
		// A new formatter on each call, since SimpleDateFormat is not safe to share between
		// threads.
		view.setLastUpdatedLabel(label + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
	}

	protected RequestParams createRequestParams() {
		return new RequestParams();
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// Every answer drops the loading dialog before the screen sees it, even if another request
		// is still running.
		dismissProgressDialog();
		handleResponse(response, requestAction);
	}

	/** The answer of a request, for screens that handle it under this name. */
	public void handleResponse(ApiResponse response, int requestAction) {
	}

	/* Steps a screen fills in and calls through super; they do nothing here. */
	protected void loadData() {
	}

	public void requestData() {
	}

	public void sendRequest() {
	}

	public void refresh() {
	}

	protected void refreshData() {
	}

	public void reload() {
	}

	protected void checkNetworkAndLoad() {
	}

	public void checkNetworkAndSubmit() {
	}

	public void requestOrderDetail() {
	}

	public void loadRefundDetail() {
	}

	public void submit() {
	}

	public void postAddress() {
	}

	public void prepareSubmit() {
	}

	public void submitAddress() {
	}

	public void refreshAddresses() {
	}

	public void requestAddressList() {
	}

	public void startUpload() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the remove in onDestroy.
		ActivityStack.add(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		dismissProgressDialog();
		ActivityStack.remove(this);
		super.onDestroy();
	}
}
