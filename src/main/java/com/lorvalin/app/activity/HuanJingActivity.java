/*
 * Lists the server environments the app can point at and lets the user switch between them.
 * initViews builds a fixed list of named base URLs. Any entry whose URL equals the stored
 * "http_url_methon" preference is marked selected, and the list is shown through an
 * EnvironmentAdapter with an EnvironmentItemClickListener bound to this activity. resetSession
 * clears the badge count and the local login, then, when the network check passes, shows progress
 * and sends a "logout" request. A successful response cancels timeoutTask and moves to the login
 * screen; onDestroy also removes timeoutTask from the handler.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.EnvironmentAdapter;
import com.lorvalin.app.bean.EnvironmentItem;
import com.lorvalin.app.manager.ActivityStack;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class HuanJingActivity extends BaseActivity {
	private ListView listView = null;
	List<EnvironmentItem> environments=null;
	EnvironmentAdapter adapter=null;
	Runnable timeoutTask = new EnvironmentTimeoutTask(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huan_jing);
		initViews();
	}
	void initViews() {
		initTitleBar();
		titleText.setText(R.string.setting_hj);
		environments = new ArrayList<EnvironmentItem>();
		// The first number is not unique: 0 appears twice and 14 three times. Selection therefore
		// matches entries by URL, never by this number.
		environments.add(new EnvironmentItem(0, "测试环境Old", "http://api-test.store.example/0.7/", false));
		environments.add(new EnvironmentItem(0, "测试环境New", "https://api-test.store.example/0.7/", false));
		environments.add(new EnvironmentItem(1, "支付测试环境", "http://203.0.113.10:10060/0.7/", false));
		environments.add(new EnvironmentItem(2, "正式环境", "https://api.store.example/0.7/", false));
		environments.add(new EnvironmentItem(9, "开发环境A", "http://192.168.101.232:30040/", false));
		environments.add(new EnvironmentItem(11, "开发环境B", "http://192.168.101.136:30040/", false));
		environments.add(new EnvironmentItem(12, "开发环境C", "http://192.168.101.21:30040/", false));
		environments.add(new EnvironmentItem(13, "开发环境D", "http://192.168.101.139:30040/", false));
		environments.add(new EnvironmentItem(14, "开发环境E", "http://192.168.101.115:30040/", false));
		environments.add(new EnvironmentItem(14, "开发环境F", "http://192.168.101.105:30040/", false));
		environments.add(new EnvironmentItem(14, "开发环境G", "http://192.168.101.128:30040/", false));
		// An empty preference leaves every entry unselected, and so does a stored URL that matches
		// none of them. The match is exact string equality, so the http and https test entries are
		// told apart.
		String url = LiziApplication.getInstance().getPreferences().getString("http_url_methon", "");
		if(!TextUtils.isEmpty(url)){
			for(int i=0;i<environments.size();i++){
				if(environments.get(i).getUrl().equals(url)){
					environments.get(i).setSelected(true);
				}
			}
		}
		listView = (ListView) findViewById(R.id.hj_listview);
		adapter = new EnvironmentAdapter(context, environments);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new EnvironmentItemClickListener(this));
	}
	/**
	 * The local logout always happens. The server request is sent only when the network check
	 * passes; without it no response arrives, so no progress is shown and onRequestResult is never
	 * called for this logout.
	 */
	final void resetSession() {
		LiziApplication application = (LiziApplication) getApplication();
		application.setBadgeCount(0);
		application.logout();
		if (NetworkUtils.checkNetwork(true)) {
			showProgress();
			logout();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending task here stops timeoutTask from running after the activity is
		// destroyed.
		handler.removeCallbacks(timeoutTask);
	}
	public void logout(){
		// The response comes back to this activity's onRequestResult, which handles it without
		// looking at requestAction.
		ApiClient.request("logout", null, true, 2, this);
	}
	public void returnToLogin(){
		showToast(R.string.lz_str_switching_enviroment_success);
		// The settings screen tracked by ActivityStack is closed first, then login is started and
		// this screen finishes, so neither settings nor the environment list stays under the login
		// screen.
		ActivityStack.finishActivity(SettingsActivity.class.getName());
		final Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onRequestResult(ApiResponse result, int requestAction) {
		// A response that arrives while the activity is finishing is dropped, before the base
		// class handles it.
		if (this == null || this.isFinishing()) {
	    return;
		}
		super.onRequestResult(result, requestAction);
		// A failed logout shows its message; the timeout task still leads to the login screen.
		if(!result.isSuccess()){
			showToast(result.getMessage());	
		}else{
			// The timeout is cancelled before returnToLogin, so the login screen is not opened a
			// second time when the timeout would have fired.
			handler.removeCallbacks(timeoutTask);
			returnToLogin();
			
		}
	}
}
