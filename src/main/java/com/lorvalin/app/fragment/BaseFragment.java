package com.lorvalin.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.BaseActivity;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;

import java.net.HttpURLConnection;

/**
 * Base of the app's fragments: the host activity and application, a main-thread handler, toasts, one
 * loading dialog, an optional title bar (base_title_bar) and the answer of the fragment's requests.
 * The fragments call the same member under several names; each name is kept.
 */
public class BaseFragment extends Fragment implements ResponseListener, View.OnClickListener {

	protected Context context;
	protected FragmentActivity activity;
	protected Activity hostActivity;
	protected LiziApplication application;
	protected InputMethodManager inputMethodManager;
	/**
	 * Bound to the main looper, so what is posted runs on the UI thread from any thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected View backButton;
	protected TextView titleText;
	protected ProgressDialog loadingDialog;
	protected boolean isLoading, isLoadingMore;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The host must be a FragmentActivity; any other activity fails this cast.
		context = activity = (FragmentActivity) a;
		hostActivity = a;
		application = LiziApplication.getInstance();
		inputMethodManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hands the same step on to onAttach(Context), so fragments that override that variant run
		// too.
		onAttach((Context) a);
	}

	/** The same step for fragments that take the host as a Context. */
	public void onAttach(Context context) {
	}

	public Context getContext() {
		return getActivity();
	}

	/** Looks up the title bar inside the fragment's own layout. */
	protected void initTitleBar(View root) {
		backButton = root.findViewById(R.id.arrow_layout);
		titleText = (TextView) root.findViewById(R.id.title_text);
	}

	protected void initBaseView(View root) {
		initTitleBar(root);
	}

	@Override
	public void onClick(View v) {
	}

	public void showToast(String text) {
		// getActivity() is null once the fragment is detached; the toast is then dropped.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToastRes(int resId) {
		showToast(resId);
	}

	public void showMessage(String text) {
		showToast(text);
	}

	public void showErrorMessage(String text) {
		showToast(text);
	}

	public void showRequestError(String text) {
		showToast(text);
	}

	public void showProgressDialog() {
		// No dialog is shown over a missing or finishing activity.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// One dialog per fragment, made on first use and reused after.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setMessage(getString(R.string.loading));
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showLoading() {
		showProgressDialog();
	}

	public void showLoadingDialog() {
		showProgressDialog();
	}

	public void hideLoading() {
		dismissProgressDialog();
	}

	/** Shows fragment in place of this one (in the same container), with args as its arguments. */
	public void replaceFragment(Fragment fragment, Bundle args) {
		if (args != null) {
			fragment.setArguments(args);
		}
		// getId() is the container this fragment sits in; the back stack entry lets Back bring
		// this fragment back.
		getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
	}

	public void finishActivity() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/* The end of a pull view's refresh, under the fragments' names; the time stamps its label. */
	public void completeRefresh(PullToRefreshBase<?> view) {
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
	}

	public void finishRefresh(PullToRefreshBase<?> view) {
		completeRefresh(view);
	}

	public void completePullDown(PullToRefreshBase<?> view) {
		view.onPullDownRefreshComplete();
	}

	public void setupRefreshView(PullToRefreshBase<?> view) {
		completePullDown(view);
	}

	public void completePullUp(PullToRefreshBase<?> view) {
		view.onPullUpRefreshComplete();
	}

	public void setupLoadMoreView(PullToRefreshBase<?> view) {
		completePullUp(view);
	}

	public void updateRefreshTime(PullToRefreshBase<?> view) {
		BaseActivity.setRefreshTime(view, "");
	}

	protected RequestParams createRequestParams() {
		return new RequestParams();
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// Every answer dismisses the dialog before handleResponse sees it.
		dismissProgressDialog();
		handleResponse(response, requestAction);
	}

	public void handleResponse(ApiResponse response, int requestAction) {
	}

	/**
	 * A request's own listener: the loading dialog goes, a failure is shown, a success goes to
	 * onUniqueSuccess with the answer's body.
	 */
	public abstract class ResponseHandler implements ResponseListener {

		public abstract void onUniqueSuccess(ApiJsonObject response, int httpStatusCode);

		@Override
		public void onRequestResult(ApiResponse response, int requestAction) {
			dismissProgressDialog();
			// Only an answer without an error reaches onUniqueSuccess, and its status is always
			// passed as 200.
			if (response.hasError()) {
				showToast(response.getErrorMessage());
			} else {
				onUniqueSuccess(response.getJson(), HttpURLConnection.HTTP_OK);
			}
		}
	}

	/* Steps a fragment fills in and calls through super; they do nothing here. */
	protected void loadData() {
	}

	public void requestData() {
	}

	public void requestList() {
	}

	public void sendRequest() {
	}

	protected void refresh() {
	}

	protected void refreshData() {
	}

	public void refreshContent() {
	}

	public void loadCart() {
	}

	public void login() {
	}

	public void onLoginChanged() {
	}

	public void reloadUserData() {
	}

	public void uploadAvatar() {
	}

	/**
	 * support-v4 r7 has no child manager, so the pages of a fragment's view pager sit in the
	 * activity's: called from onDestroyView, this removes them when the fragment's tab is left
	 * (detached), and the next view makes new ones.
	 */
	protected void removePagesWhenDetached(Fragment[] pages) {
		// Only when the tab is left (detached); in every other case the pages stay in the
		// activity's manager.
		if (isDetached()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			for (Fragment page : pages) {
				transaction.remove(page);
			}
			transaction.commit();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed before destroy, so the dialog does not outlive the fragment's window.
		dismissProgressDialog();
		super.onDestroy();
	}
}
