/*
 * Shows an animated splash screen while it warms up app services. onCreate sets up the slide-in
 * animation and analytics, syncs the feedback conversation and applies the stored push setting.
 * Each onResume attempts an auto-login when a token is saved, requests the advertisement config
 * and posts a SplashJumpTask for 3000 ms later. onRequestResult treats action 0 as the login
 * result, which builds a UserAccount, and action 1 as the ad config, which is cached and whose
 * images are preloaded.
 */
package com.lorvalin.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

public class LiziSplash extends BaseActivity {
	TextView splashText = null;
	private ImageView splashImage = null;
	String splashMessage = "";
	int requestType = 0;
	Runnable splashRunnable = new SplashSkipRunnable(this);
	Runnable loginRunnable = new LoginCheckRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_splash);
		splashMessage = getResources().getString(R.string.lz_str_splash);
		splashText = (TextView) findViewById(R.id.splash_tv);
		initSplashAnimation();
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(this);
		FeedbackAgent feedbackAgent = new FeedbackAgent(getApplicationContext());
		feedbackAgent.getDefaultConversation().sync(new SplashFeedbackListener(this));
		boolean pushEnabled = SharedPrefs.getBoolean("receive_push_message", true);
		setPushEnabled(pushEnabled);
	}

	private void initSplashAnimation() {
		splashImage = (ImageView) findViewById(R.id.splash_img);
		// Y moves from 2.0 times the image's own height down to 0, so over 1500 ms the image
		// slides up into its place.
		TranslateAnimation spanning = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		spanning.setDuration(1500);
		splashImage.setAnimation(spanning);
		spanning.setAnimationListener(new SplashAnimationListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		autoLogin();
		requestAdvertisement();
		// This runs on every resume, so each return to the screen issues another ad request and
		// posts another jump task.
		handler.postDelayed(new SplashJumpTask(this), 3000);
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		String token = LiziApplication.getInstance().getSavedToken();
		// Auto-login needs both a non-empty saved token and a passing network check. loginRunnable
		// is posted to the handler, so it runs on a later turn of the main loop.
		if (!TextUtils.isEmpty(token) && NetworkUtils.checkNetwork(true)) {
			handler.post(loginRunnable);
		}
	}

	private void requestAdvertisement() {
		// The cached list is removed before the request, so a failed request leaves no old list
		// behind; a successful one writes a fresh one.
		SharedPrefs.remove("key_preference_advertisement");
		ApiClient.request("config/advertisementV2", null, 1, this);
	}

	@Override
	public void onRequestResult(ApiResponse result, int requestAction) {
		super.onRequestResult(result, requestAction);
		switch (requestAction) {
		case 0:
			// 登录结果
			if (result.isSuccess()) {
				// The user is assembled from stored preferences and then updated from the
				// response's "data" object. It is set on the application only when "data" is
				// present.
				LiziApplication app = LiziApplication.getInstance();
				UserAccount user = new UserAccount();
				user.setUsername(SharedPrefs.getString("j_username", ""));
				user.setRealName(SharedPrefs.getString("j_token", ""));
				if (result != null) {
					JsonObjectWrapper dataJSON = result.getJsonObject();
					if (dataJSON != null && dataJSON.has("data")) {
						JsonObjectWrapper jsonObject = dataJSON.getJSONObject("data");
						user.updateFromJson(jsonObject);
						app.setUser(user);
					}
				}
			}
			break;
		case 1:
			// 广告配置结果，缓存广告信息并预加载图片
			if (result.isSuccess()) {
				JsonObjectWrapper model = result.getJsonObject().getJSONObject("model");
				// The cmbcAdText value and the whole advertList are stored as strings. Each entry
				// with a non-empty "image" is preloaded into the memory and disk cache, with no
				// listener.
				SharedPrefs.putString("key_preference_cmbc_advertisement", model.optString("cmbcAdText"));
				SafeJsonArray advertList = model.getSafeJSONArray("advertList");
				SharedPrefs.putString("key_preference_advertisement", advertList.toString());
				String advertisement;
				for (int i = 0; i < advertList.length(); i++) {
					advertisement = advertList.getSafeJSONObject(i).optString("image");
					if (!TextUtils.isEmpty(advertisement)) {
						DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
						ImageLoader.getInstance().loadImage(advertisement, options, null);
					}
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
		// An empty View replaces the layout, detaching the splash views from the window when the
		// activity is destroyed.
		setContentView(new View(getApplicationContext()));
	}

	private void setPushEnabled(boolean enabled) {
		XGPushConfig.enableDebug(this, true);
		final Context app = getApplicationContext();
		// Both push services are switched together: enabled turns on PushAgent, calls onAppStart
		// and registers XG; disabled does the reverse. The stored setting defaults to true when it
		// has never been set.
		if (enabled) {
			PushAgent.getInstance(this).enable();
			PushAgent.getInstance(this).onAppStart();
			XGPushManager.registerPush(app);
		} else {
			PushAgent.getInstance(this).disable();
			XGPushManager.unregisterPush(app);
		}
	}
}
