/*
 * Collects the return-shipping details for one refund, named by the "refundNum" intent extra, and
 * submits them. The user chooses the company in LiziWlGsActivity under request code 100, and both
 * screens pass the LogisticsCompany through the data cache key "wlgongsiinfo"; the user types in
 * the tracking code. Once both are checked, the submit button sends refund/updateLogistics under
 * request code 2. A successful reply flags the application for refresh, drops the cache key and
 * closes the screen.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.LogisticsCompany;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.widgets.InputWatcher;

public class LiziWlInfoActivity extends LiziUpPhoneActivity {
	/** 物流公司选择菜单 */
	private TextView companyText = null;

	/** 货单号 */
	private EditText logisticsCodeEdit = null;

	/** 手机号 */
	private EditText numberEdit = null;

	/** 提交按钮 */
	private Button submitButton = null;

	private LogisticsCompany selectedCompany = null;
	/**
	 * Passed on unchanged as the request's refundNum parameter; it is null if the starting intent
	 * has no such extra.
	 */
	String refundNum="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_wuliu_info);
		refundNum=getIntent().getStringExtra("refundNum");
		setupViews();
	}

	@Override
	void setupViews() {
		initTitleBar();
		titleText.setText(R.string.logistics_info);

		companyText = (TextView) findViewById(R.id.tv_logistics_company);
		logisticsCodeEdit = (EditText) findViewById(R.id.logistics_code);
		numberEdit = (EditText) findViewById(R.id.phone_number);
		submitButton = (Button) findViewById(R.id.btnDone);

		submitButton.setOnClickListener(this);
		companyText.setOnClickListener(this);

		numberEdit.addTextChangedListener(new InputWatcher());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();

		switch (id) {
		case R.id.tv_logistics_company:
			// Storing the current choice first lets the picker mark it as selected when it opens.
			if(selectedCompany!=null){
				LiziApplication.getInstance().getDataCache().put("wlgongsiinfo", selectedCompany);
			}
			startActivityForResult(new Intent(LiziWlInfoActivity.this,
					LiziWlGsActivity.class), 100);
			break;
		case R.id.btnDone:
			String com = companyText.getText().toString().trim();
			String code = logisticsCodeEdit.getText().toString().trim();
			
			// The company label counts as unset when it is blank or still shows the hint text;
			// companyText is only written in onActivityResult, right after selectedCompany is set.
			if (TextUtils.isEmpty(com)||com.equals(getString(R.string.logistics_company_hint))) {
				showToast(R.string.select_logistics_company);
				return;
			}
			if (TextUtils.isEmpty(code)) {
				showToast(R.string.logistics_code_hint);
				return;
			}
			showLoadingDialog();
			RequestParams requestParams = new RequestParams();
			requestParams.put("refundNum",refundNum );
			requestParams.put("logisticsCode", code);
			// logisticsType carries the company code, not the name shown in the label.
			requestParams.put("logisticsType", selectedCompany.getCode());

			ApiClient.request("refund/updateLogistics", requestParams, true, 2,
					this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestCode) {
		if (this == null || isFinishing()) {
			return;
		}

		super.onRequestResult(response, requestCode);

		switch (requestCode) {
		case 2:
			// A failed submission shows the server's message and leaves the form open for another
			// try.
			if (response.hasError()) {
				showToast(response.getErrorMessage());
			}else{
				showToast(R.string.submit_success);
				((LiziApplication) getApplication()).setNeedRefresh(true);
				LiziApplication.getInstance().getDataCache().remove("wlgongsiinfo");
				finish();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				// The picker returns no extras, so its choice is read from the cache and then
				// removed; after that, selectedCompany alone holds the pick.
				selectedCompany = (LogisticsCompany) LiziApplication.getInstance().getDataCache().get("wlgongsiinfo");
				if (selectedCompany != null) {
					LiziApplication.getInstance().getDataCache().remove("wlgongsiinfo");
					companyText.setText(selectedCompany.getName());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the key on exit keeps a stale company from being preselected the next time the
		// picker opens.
		LiziApplication.getInstance().getDataCache().remove("wlgongsiinfo");
	}
}
