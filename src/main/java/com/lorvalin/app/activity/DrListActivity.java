/*
 * Shows the doctor list fragment with a hidden title-bar menu that leads to the apply screen. When
 * a saved token exists it posts community/checkDr as request 2. A failed reply whose model has
 * isDr false builds the apply intent and reveals the menu. Tapping the menu sends users without a
 * token to login; otherwise it opens the apply screen for request 1000, and coming back from it
 * runs the check again.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.fragment.LiziDrListFragment;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;

import org.json.JSONObject;

public class DrListActivity extends BaseActivity {
	private TextView menuView;
	/**
	 * Stays null until showApplyEntry builds it, and a tap on the menu does nothing while it is
	 * null.
	 */
	private Intent applyIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dr_list);
		initViews();

		if (!TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
			checkDrStatus();
		}
	}

	void initViews() {
		initTitleBar();
		titleView.setText(R.string.lz_str_dr_list_title);
		menuView = (TextView) findViewById(R.id.text_menu);
		menuView.setText(R.string.lz_str_dr_list_apply);
		menuView.setVisibility(View.GONE);
		menuView.setOnClickListener(this);
		// The container check stops a second list fragment from being added when the manager has
		// already restored one after recreation.
		if (getSupportFragmentManager().findFragmentById(R.id.dr_list_container) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.dr_list_container, new LiziDrListFragment()).commit();
		}
	}

	private void checkDrStatus() {
		// With no network no request is sent, so the menu stays hidden.
		if (NetworkUtils.checkNetwork(true)) {
			String url = "community/checkDr";
			// Request id 2 sends the reply to the matching case in handleResponse.
			ApiClient.post(url, null, 2, this);
		}
	}

	@Override
	public void handleResponse(ApiResponse response, int requestId) {
		if (this == null || isFinishing()) {
			return;
		}
		super.handleResponse(response, requestId);

		switch (requestId) {
		case 2:
			// The apply entry is built only when checkDr reports failure with a model object; a
			// failure without data or model shows nothing.
			if (!response.isSuccess()) {
				JSONObject data = response.getData();
				JSONObject jModel = data == null ? null : data.optJSONObject("model");
				if (jModel != null) {
					showApplyEntry(jModel);
				}
			}
			break;
		}
	}

	protected void showApplyEntry(JSONObject jModel) {
		String nickName = jModel.optString("nickname");
		boolean isDr = jModel.optBoolean("isDr");
		String status = jModel.optString("status");

		if (!isDr) {
			applyIntent = new Intent(DrListActivity.this, LiziDrApplyActivity.class);
			// Any non-empty status string gives true, and a missing or empty status gives false,
			// because optString returns "" for absent keys.
			applyIntent.putExtra("isNeedRequestDrStatus", !TextUtils.isEmpty(status));
			applyIntent.putExtra("nickName", nickName);
			menuView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.text_menu:
			// apply for becoming a dr
			if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
				startActivity(new Intent(context, LoginActivity.class));
				showToast(R.string.please_login);
				return;
			}
			if (applyIntent != null) {
				startActivityForResult(applyIntent, 1000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			// The check runs again whatever the result code or data, so the entry reflects the
			// status after the apply screen closes.
			checkDrStatus();
			break;
		}
	}
}
