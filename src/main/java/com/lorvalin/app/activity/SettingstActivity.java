/*
 * Settings screen that, on each resume, refreshes the logout button from login state, the version
 * line, the push checkbox from the stored "receive_push_message" preference, and the cache-size
 * label. Clicks route through onClick to actions such as clearing the cache on a background
 * thread, toggling registration with two push services, opening an about page with a signed URL,
 * and logging out. Rows that need a login either open their screen or send the user to
 * LoginActivity. Request code 409 returns the user to UserEditActivity after a successful login.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.base.AppConfig;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.StorageUtils;
import com.lorvalin.app.util.LogUtils;
import com.lorvalin.app.util.SignUtils;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

public class SettingstActivity extends BaseActivity {
	private Button exitButton;
	private TextView versionView;
	private RelativeLayout newVersionLayout;
	private CheckBox pushCheckBox;
	private TextView cacheSizeView;
	private boolean clearingCache = false;
	private boolean pushEnabled = false;
	/**
	 * Set in onResume from the application's login info; the feedback row reads this value instead
	 * of checking again.
	 */
	boolean loggedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_settings);
		initView();
		// Records one analytics event through MobclickAgent each time the screen is created.
		MobclickAgent.onEvent(context,
				"\u6211\u7684\u4e3d\u5b50_\u8bbe\u7f6e\u6309\u94ae");
	}

	@Override
	public void onResume() {
		super.onResume();
		LiziApplication app = (LiziApplication) getApplication();
		// Recomputed on every resume, so coming back from the login screen shows or hides the
		// logout button to match.
		loggedIn = app.getLoginInfo() != null;
		if (loggedIn) {
			exitButton.setVisibility(View.VISIBLE);
			exitButton.setOnClickListener(this);
		} else {
			exitButton.setVisibility(View.GONE);
			exitButton.setOnClickListener(null);
		}
		
		// When an update is flagged, the line is the cur_version text, a space, the version name,
		// two spaces, then the can_update text; otherwise the last part is left off.
		if (app.hasNewVersion) {
			versionView.setText(getString(R.string.cur_version) + " "
					+ NetworkUtils.getVersionName(context)
					+ "  " + getString(R.string.can_update));
		} else {
			versionView.setText(getString(R.string.cur_version) + " "
					+ NetworkUtils.getVersionName(context));
		}
		
		newVersionLayout.setOnClickListener(this);
		
		// 是否接收推送消息
		SharedPreferences pref = app.getPreferences();
		// Push counts as enabled when the preference has never been written.
		pushEnabled = pref.getBoolean("receive_push_message", true);
		pushCheckBox.setChecked(pushEnabled);
		
		// 缓存大小
		updateCacheSize();

	}

	void initView() {
		initTitleBar();
		titleText.setText(R.string.setting_title);
		exitButton = (Button) this.findViewById(R.id.exit_button);
		versionView = (TextView) findViewById(R.id.cur_version_tv);
		newVersionLayout = (RelativeLayout) findViewById(R.id.setting_new_version_layout);
		pushCheckBox = (CheckBox) findViewById(R.id.accept_push_cb);
		cacheSizeView = (TextView) findViewById(R.id.cache_size_tv);
		findViewById(R.id.setting_clear_cache_layout).setOnClickListener(this);
		findViewById(R.id.setting_accept_push_layout).setOnClickListener(this);
		findViewById(R.id.setting_about_layout).setOnClickListener(this);
		findViewById(R.id.setting_hj_layout).setOnClickListener(this);
		findViewById(R.id.my_feedback_layout).setOnClickListener(this);
		findViewById(R.id.setting_guide_layout).setOnClickListener(this);
		findViewById(R.id.setting_userinfo_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.setting_new_version_layout:// 当前软件最新版本
			LiziApplication app = LiziApplication.getInstance();
			// Reads the flag at click time, so it can differ from the version text set in
			// onResume.
			if (app.hasNewVersion) {
				showUpdateDialog();
			} else {
				showToast(R.string.cur_version_is_latest);
			}
			break;

		case R.id.setting_clear_cache_layout:// 清空缓存
			clearCache();
			break;
		case R.id.setting_userinfo_layout:// 我的信息
			// Checks login afresh here, unlike the feedback row, which uses the loggedIn field.
			boolean isLogined = LiziApplication.getInstance().getLoginInfo() != null;
			if(isLogined){
				startActivity(new Intent(this, UserEditActivity.class));
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("is_need_result", true);
				// Request code 409 is matched in onActivityResult, which opens UserEditActivity
				// when login returns RESULT_OK.
				startActivityForResult(intent, 409);
				showToast(R.string.polease_login);
			}
			break;
		case R.id.setting_accept_push_layout:
			togglePush();
			break;
		case R.id.my_feedback_layout: {
			// This row leads to phone binding: a logged-in user with no bound phone goes to
			// BindingPhoneActivity; otherwise a toast explains why not.
			if (loggedIn) {
				LiziApplication app1 = (LiziApplication) getApplication();
				UserAccount userInfo = app1.getUserAccount();

				if (userInfo == null) {
					showToast(R.string.no_use_info);
				} else if (userInfo.isPhoneBound()) {
					showToast(R.string.had_bind_phone);
				} else
					startActivity(new Intent(SettingstActivity.this,
							BindingPhoneActivity.class));
			} else {
				// Unlike the user-info row, this login is not started for a result, so nothing
				// follows a successful login here.
				startActivity(new Intent(SettingstActivity.this,
						LoginActivity.class));
				showToast(R.string.polease_login);
			}

		}
			break;

		case R.id.setting_about_layout: // 关于
			openAbout();
			break;

		case R.id.setting_hj_layout:
			startActivity(new Intent(this, HuanJingActivity.class));
			break;
		case R.id.setting_guide_layout:
			startActivity(new Intent(this, GuideActivity.class));
			break;
		case R.id.exit_button: {
			// The screen finishes at once, even while a logout request started by logout is still
			// pending.
			logout();
			finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// Only request 409 is handled; other codes with RESULT_OK do nothing.
			case 409:
				startActivity(new Intent(context, UserEditActivity.class));
				break;
			}
		}
	}
	/**
	 * 打开关于
	 */
	private void openAbout() {
		// A stored base URL overrides AppConfig.baseUrl; an empty or missing value falls back to
		// it.
		String urlhead = SharedPrefs.getString("http_url_methon", "");
		if(TextUtils.isEmpty(urlhead)){
			urlhead = AppConfig.baseUrl;
		}
		// 76 is only the starting capacity; the buffer grows if the URL is longer.
		StringBuffer sb = new StringBuffer(76);
		sb.append(urlhead);
		sb.append("aboutLizi/index");
		String parameter = AppConfig.signPrefix
				+ AppConfig.signSuffix;
		// The joined prefix and suffix go through SignUtils.sign, and the result becomes the sign
		// query parameter.
		parameter = SignUtils.sign(parameter);
		sb.append("?sign="+parameter);
		
		Intent intent = new Intent(this,WebViewActivity.class);
		intent.putExtra("name", getString(R.string.about_us));
		intent.putExtra("load_type", 3);
		intent.putExtra("url", sb.toString());
		startActivity(intent);
		
	}

	// 开启/关闭推送
	private void togglePush() {
		LiziApplication app = (LiziApplication) getApplication();
		SharedPreferences prefs = app.getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Branches on the cached pushEnabled flag, which onResume loads from the preference and
		// this method flips at the end.
		if (pushEnabled) {
			LogUtils.log("close push");
			// Turning push off unregisters XG push and disables the Umeng PushAgent, then calls
			// onAppStart on it.
			XGPushManager.unregisterPush(app);
			PushAgent.getInstance(this).disable();
			PushAgent.getInstance(this)
					.onAppStart();
			editor.putBoolean("receive_push_message", false);
		} else {
			LogUtils.log("open push");
			XGPushManager.registerPush(app);
			editor.putBoolean("receive_push_message", true);
			PushAgent.getInstance(this)
					.enable();
		}

		// The preference is committed before the flag and checkbox are flipped, so all three end
		// up agreeing.
		editor.commit();
		// Example: starting from true, the stored value becomes false, pushEnabled becomes false
		// and the checkbox is cleared.
		pushEnabled = !pushEnabled;
		pushCheckBox.setChecked(pushEnabled);
	}

	// 清空缓存
	private void clearCache() {
		// Nothing here clears the flag, so only the first tap in this activity instance starts a
		// deletion thread.
		if (!clearingCache) {
			clearingCache = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					File file = com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(SettingstActivity.this);
					// The parent of the image loader's individual cache directory is deleted,
					// which also removes anything else stored beside that cache.
					File parent = file.getParentFile();
					deleteFiles(parent);
				}

				// 递归删除目录下的文件
				private void deleteFiles(File file) {
					// Works depth-first, deleting children before their directory, because
					// File.delete fails on a directory that is not empty.
					if (file == null || !file.exists()) {
						return;
					}
					// listFiles returns null for a plain file or an unreadable directory, so such
					// an entry goes straight to delete.
					File[] children = file.listFiles();
					if (children != null) {
						for (File child : children) {
							deleteFiles(child);
						}
					}
					file.delete();
				}
			}).start();
		}
		// The toast and the hidden label appear at once, before the background deletion ends, and
		// also on taps that started no thread.
		showToast(R.string.delete_success);
		cacheSizeView.setVisibility(View.GONE);
	}

	private void updateCacheSize() {
		File file = com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(this);// 缓存目录
		File parent = file.getParentFile();// 应用缓存目录
		// Measures the same parent directory that clearCache deletes; an empty formatted size
		// hides the label.
		String cacheSize = StorageUtils.formatDirSize(parent);
		if (!TextUtils.isEmpty(cacheSize)) {
			cacheSizeView.setVisibility(View.VISIBLE);
			cacheSizeView.setText(cacheSize);
		} else {
			cacheSizeView.setVisibility(View.GONE);
		}
	}

	private void logout() {
		LiziApplication app = (LiziApplication) getApplication();
		// Login state is cleared locally first, so the user is logged out here even if the logout
		// request fails or is never sent.
		app.setLoginStatus(0);
		app.clearLoginInfo();
		if (NetworkUtils.isNetworkAvailable()) {
			showProgressDialog();
			// The reply arrives in onRequestResult, which hides the exit button whatever the
			// result is.
			ApiClient.request("logout", null, true, 0, this);
		} else {
			// Offline, the button is hidden at once; online, it is hidden only once
			// onRequestResult runs.
			exitButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRequestResult(ApiResponse data, int requestType) {
		super.onRequestResult(data, requestType);
		// requestType is not checked, so any result delivered here hides the exit button.
		exitButton.setVisibility(View.GONE);
	}

	private void showUpdateDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		// The dialog is shown before its texts and listeners are set; both buttons dismiss it, and
		// confirm then opens the download page.
		dialog.show();
		dialog.setTitleText(getString(R.string.lz_str_get_new_app)).setMessageText(
				getString(R.string.lz_str_new_app_msg));
		dialog.setCancelText(getString(R.string.cancel))
				.setCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).setConfirmText(getString(R.string.confirm))
				.setConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						openDownloadPage();
					}
				});
	}

	/*
	 * 打开更新页面
	 */
	final void openDownloadPage() {
		LiziApplication app = (LiziApplication) getApplication();
		String url = app.getDownloadUrl();
		// With no download URL, nothing happens; otherwise the URL goes to whichever activity
		// handles ACTION_VIEW for it.
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
}
