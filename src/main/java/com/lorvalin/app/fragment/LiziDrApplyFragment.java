/*
 * Shows a form for applying as a "Dr" and sends the entries to the server. The form is prefilled
 * from a DrInfo passed in through setDrInfo, or otherwise gets only the nickname from the fragment
 * arguments. submit() checks the required fields one at a time and stops at the first bad one. It
 * then posts every field to community/applyDr under flag 0. onRequestResult either shows the
 * server's message or confirms success and closes the hosting activity.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.DrInfo;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ValidationUtils;
import com.umeng.analytics.MobclickAgent;

public class LiziDrApplyFragment extends BaseFragment {

	private EditText nameInput, nicknameInput, idCodeInput, mobileInput,
			weixinInput, weiboInput, qqInput, otherPlatformInput, reasonInput;
	/**
	 * Read only in initViews, so setDrInfo must be called before the view is created, or the
	 * prefill is skipped.
	 */
	private DrInfo drInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lizi_dr_apply_fragment, null, false);
		
		initViews(v);
		
		return v;
	}
	
	public void initViews(View v) {
		nameInput = (EditText) v.findViewById(R.id.etNameInput);
		nicknameInput = (EditText) v.findViewById(R.id.etNickNameInput);
		idCodeInput = (EditText) v.findViewById(R.id.etIdCodeInput);
		mobileInput = (EditText) v.findViewById(R.id.etMobileInput);
		weixinInput = (EditText) v.findViewById(R.id.etWeixinInput);
		weiboInput = (EditText) v.findViewById(R.id.etWeiboInput);
		qqInput = (EditText) v.findViewById(R.id.etQQInput);
		otherPlatformInput = (EditText) v.findViewById(R.id.etOtherPlatformInput);
		reasonInput = (EditText) v.findViewById(R.id.etReasonInput);
		
		// With no DrInfo the arguments must carry a "nickName" string, and all other fields start
		// empty.
		if (drInfo != null)
			fillForm(drInfo);
		else {
			String nickName = getArguments().getString("nickName");
			nicknameInput.setText(nickName);
		}
	}
	
	private void fillForm(DrInfo dr) {
		nameInput.setText(dr.getName());
		nicknameInput.setText(dr.getNickname());
		idCodeInput.setText(dr.getIdCode());
		mobileInput.setText(dr.getMobile());
		weixinInput.setText(dr.getWeixin());
		weiboInput.setText(dr.getWeibo());
		qqInput.setText(dr.getQq());
		otherPlatformInput.setText(dr.getOtherPlatform());
		reasonInput.setText(dr.getReason());
	}
	
	/**
	 * Fields are checked in order: name, nickname, ID code (empty, then format), mobile (empty,
	 * then format). The first failure marks that field and returns before any request is sent. The
	 * weixin, weibo, qq, other-platform and reason fields are optional and are sent as typed, even
	 * when empty.
	 */
	public void submit() {
		if (NetworkUtils.isNetworkAvailable(true)) {
			NetworkUtils.hideSoftInput(context);

			String nameValue = nameInput.getText().toString();
			if (TextUtils.isEmpty(nameValue)) {
				showErrorById(nameInput, R.string.lizi_dr_apply_name_error);
				return;
			}
			
			String nickNameValue = nicknameInput.getText().toString();
			if (TextUtils.isEmpty(nickNameValue)) {
				showErrorById(nicknameInput, R.string.lizi_dr_apply_nickname_error);
				return;
			}
			
			String idCodeValue = idCodeInput.getText().toString();
			if (TextUtils.isEmpty(idCodeValue)) {
				showErrorById(idCodeInput, R.string.lizi_dr_apply_idcard_error);
				return;
			}
			
			// The format is checked only after the empty check, so the user sees a separate
			// message for a missing value and for a malformed one.
			if (!ValidationUtils.isValidIdCode(idCodeValue)) {
				showErrorById(idCodeInput, R.string.lizi_dr_apply_idcard_error1);
				return;
			}
			
			String mobileValue = mobileInput.getText().toString();
			if (TextUtils.isEmpty(mobileValue)) {
				showErrorById(mobileInput, R.string.lizi_dr_apply_mobile_error);
				return;
			}
			
			if (!ValidationUtils.isPhoneNumber(mobileValue)) {
				showErrorById(mobileInput, R.string.lizi_dr_apply_mobile_error1);
				return;
			}
			
			// The progress dialog appears only once every check has passed.
			showProgressDialog();
			
			RequestParams params = new RequestParams();
			params.add("name", nameValue);
			params.add("nickname", nickNameValue);
			params.add("idCode", idCodeValue);
			params.add("mobile", mobileValue);
			params.add("weixin", weixinInput.getText().toString());
			params.add("weibo", weiboInput.getText().toString());
			params.add("qq", qqInput.getText().toString());
			params.add("otherPlatform", otherPlatformInput.getText().toString());
			params.add("reason", reasonInput.getText().toString());
			
			// Flag 0 is the only request this fragment makes, and its answer comes back through
			// onRequestResult.
			ApiClient.request("community/applyDr", params, 0, this);
		}
	}
	
	@Override
	public void onRequestResult(ApiResponse response, int flag) {
		// Results that arrive after the activity is gone or finishing are dropped.
		if (getActivity() != null && !getActivity().isFinishing()) {
			super.onRequestResult(response, flag);
			
			// On failure the form stays open with its values. On success an analytics event is
			// recorded and the activity is closed.
			if (response.isFailed())
				showMessage(response.getMessage());
			else {
				MobclickAgent.onEvent(context, "丽子圈_达人申请");
				showToast(R.string.lizi_dr_apply_success);
				finishActivity();
			}
		}
	}
	
	private void showErrorById(EditText errorView, int errorStringId) {
		showError(errorView, getString(errorStringId));
	}
	
	private void showError(EditText errorView, String errorString) {
		// The message is wrapped in a font tag so Html.fromHtml shows it in a dark grey.
		// requestFocus moves the cursor to the bad field so its error shows.
		errorView.setError(Html.fromHtml("<font color=#333333>" + errorString + "</font>"));
		errorView.requestFocus();
	}
	
	public void setDrInfo(DrInfo drInfo) {
		this.drInfo = drInfo;
	}
	
}
