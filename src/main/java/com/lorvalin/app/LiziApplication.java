/*
 * Acts as the app-wide singleton, holding login state, the saved token, the cart id, the message
 * and badge counts, and a salted hash of the last password, most of them backed by the "liziapp"
 * SharedPreferences file. onCreate opens that file before anything else, because every persisted
 * getter and setter reads it, then sets up image loading, the shared instance, push and the
 * support SDK. Server calls made here come back through onRequestResult, where action 0 means user
 * info and any other action means the cart count. Many of the later getters are aliases that
 * delegate to one shared store.
 */
package com.lorvalin.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mitenia.uiapi.Ntalker;

import com.lorvalin.app.core.AppInitializer;
import com.lorvalin.app.core.DataProvider;
import com.lorvalin.app.core.impl.DataProviderImpl;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.mode.OrderCounts;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.receiver.NotificationClickHandler;
import com.lorvalin.app.receiver.CustomMessageHandler;
import com.lorvalin.app.util.CartManager;
import com.lorvalin.app.util.ContextImageDownloader;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The lint suppression covers dateFormat, which is built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class LiziApplication extends Application implements ResponseListener {

	public boolean refreshNeeded = false;
	/**
	 * Set to true by setUser and logout and never reset in this class, so any consumer that polls
	 * it must clear it.
	 */
	public boolean userChanged = false;
	private SharedPreferences preferences;
	private UserAccount user;
	// 购物车ID
	private String shopCartId = "";
	// 消息数量
	private int messageCount = 0;
	/**
	 * Kept only in memory, unlike messageCount and shopCartId, so it starts at 0 again whenever
	 * the process restarts.
	 */
	private int badgeCount = 0;
	// 时间格式
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Not persisted, and logout leaves it unchanged.
	 */
	private boolean loggedIn;
	/**
	 * Also returned by getDownloadUrl, so this slot carries whichever value was set last.
	 */
	private String sessionKey;
	// 推送服务
	private PushAgent pushAgent;
	private DataProvider dataProvider;
	private final OrderCounts orderCounts = new OrderCounts();
	// 单例对象
	private static LiziApplication instance;
	// 密码散列格式前缀
	private static final String PASSWORD_HASH_PREFIX = "pbkdf2$";
	/**
	 * The stored value does not record the iteration count, so changing this makes every existing
	 * saved hash fail to verify.
	 */
	private static final int PASSWORD_HASH_ITERATIONS = 10000;

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public UserAccount getUserAccount() {
		return user;
	}

	public void setUser(UserAccount user) {
		this.user = user;
		this.userChanged = true;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	/**
	 * @return 保存的token, 没有则为null
	 */
	public String getSavedToken() {
		// Returns null before onCreate has run, and also when the stored token is the empty
		// string.
		if (this.preferences != null) {
			String token = preferences.getString("j_token", "");
			if (!TextUtils.isEmpty(token)) {
				return token;
			}
		}
		return null;
	}

	/**
	 * 保存登录信息到SharedPreferences中
	 * 
	 * @param tokenOnly
	 *            是否只保存token
	 */
	public void saveLogin(String username, String token, boolean tokenOnly) {
		// Needs onCreate to have run, because the preferences are null before then.
		SharedPreferences.Editor edior = getPreferences().edit();
		// With tokenOnly set, the username already stored is kept.
		if (!tokenOnly) {
			edior.putString("j_username", username);// 保存用户名
		}
		edior.putString("j_token", token);// 保存用户token
		edior.commit();
	}

	/**
	 * 清除登录信息
	 */
	public void clearLoginInfo() {
		SharedPreferences.Editor edior = getPreferences().edit();
		edior.remove("j_username");
		edior.remove("j_token");
		edior.commit();
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		// Unlike clearLoginInfo, this keeps j_username, so later user-info results can still fill
		// in the name.
		this.user = null;
		this.userChanged = true;
		SharedPreferences.Editor edior = getPreferences().edit();
		edior.remove("j_token");// 清除token
		edior.commit();
	}

	/**
	 * 判断Wifi是否打开
	 */
	private boolean isWifiOn() {
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 检查当前网络(或者wifi)是否可用
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Wifi is on ?
			if (isWifiOn()) {
				return true;
			}

			if (cm == null) {
				return false;
			} else {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				}
				// check mobile data
				return cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure reports the network as available, so callers go ahead with their
			// requests.
			return true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化偏好设置文件
		this.preferences = this.getSharedPreferences("liziapp", MODE_PRIVATE);
		// 初始化图片加载器
		initImageLoader(getApplicationContext());
		// Set before the calls that follow, so getInstance() already returns this while they run.
		instance = this;
		// 其他组件初始化
		AppInitializer.init(this);
		// 推送服务初始化
		initPush();
		// 小能客服SDK初始化
		initNtalker();
		// 第一次启动时的处理
		showFirstRunDeepLink();
	}

	private void initNtalker() {
		Ntalker.getInstance().initSDK(getApplicationContext(), "YOUR_NTALKER_SITE_ID", "YOUR_NTALKER_SDK_KEY");

	}

	/**
	 * 消息推送服务注册,回调等初始化
	 */
	public void initPush() {
		this.pushAgent = PushAgent.getInstance(this);
		pushAgent.setDebugMode(false);

		// 接受消息回调
		pushAgent.setMessageHandler(new CustomMessageHandler());
		// 处理点击消息的回调
		pushAgent.setNotificationClickHandler(new NotificationClickHandler());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public String formatTime(long time) {
		// A time of 0 means unset and gives ""; any other value is formatted as month-day
		// hour:minute in the default time zone.
		if (0L == time) {
			return "";
		}
		return dateFormat.format(new Date(time));

	}

	/**
	 * 初始化图片加载器
	 */
	public static void initImageLoader(Context context) {
		// LIFO loads the most recently requested images first, the weak memory cache lets the
		// garbage collector reclaim bitmaps, and disk cache files are named by MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new ContextImageDownloader(context)).build();

		ImageLoader.getInstance().init(config);
	}

	public String getShopCartId() {
		if (this.preferences != null) {
			// After onCreate the persisted value always wins, defaulting to ""; the field is only
			// returned before preferences exist.
			return preferences.getString("shopcartid", "");
		}
		return shopCartId;
	}

	public void setShopCartId(String shopCartId) {
		this.shopCartId = shopCartId;
		// Writes through preferences directly, so it requires onCreate to have run.
		SharedPreferences.Editor edior = preferences.edit();
		edior.putString("shopcartid", shopCartId);
		edior.commit();
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;

		SharedPreferences.Editor edior = preferences.edit();
		edior.putInt("message_number", messageCount);
		edior.commit();
	}

	public int getMessageCount() {
		if (this.preferences != null) {
			return preferences.getInt("message_number", 0);
		}
		return messageCount;
	}

	public int getBadgeCount() {
		return this.badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	public void incrementBadge() {
		++this.badgeCount;
	}
	/**
	 * @return 设备的ID
	 */
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId requires the phone-state permission; a null id becomes
		// "N/A".
		String deviceid = tm.getDeviceId();
		if (deviceid == null) {
			return "N/A";
		}
		return deviceid;
	}

	/** The order counts the order screens show on their tabs. */
	public OrderCounts getOrderCounts() {
		return orderCounts;
	}

	public DataProvider getDataProvider() {
		// Created on first use; every DataProvider alias below returns this same instance.
		if (dataProvider == null) {
			dataProvider = new DataProviderImpl();
		}
		return dataProvider;
	}

	public static LiziApplication getInstance() {
		return instance;
	}

	/**
	 * 第一次启动时的处理
	 */
	private void showFirstRunDeepLink() {
		if (getPreferences().getBoolean("isFirstEnter", true)) {
			// The flag is committed before the request is made, so the request runs at most once
			// while the preferences survive, even if it fails.
			getPreferences().edit().putBoolean("isFirstEnter", false).commit();
			Log.d("DeepLink", "firstActivate");
			CartManager.getInstance().request(null, 2967, null, true);
		}
	}

	/**
	 * 保存pinyou开关
	 */
	public void setPinyouSwitch(String pinyouSwitch) {
		getPreferences().edit().putString("pinyouSwitch", pinyouSwitch)
				.commit();
	}

	public String getPinyouSwitch() {
		// Stored as a string, with "false" when it was never saved.
		return getPreferences().getString("pinyouSwitch", "false");
	}

	/**
	 * @return 获取友盟的设备token
	 */
	public String getPushRegistrationId() {
		return UmengRegistrar.getRegistrationId(this); // 注册码
	}

	/**
	 * 比较输入的密码是否与保存的密码相同
	 * 
	 * @param password
	 *            待校验的密码
	 * @return true if equals
	 */
	public boolean checkLastPassword(String password) {
		String saved = getPreferences().getString("lastLoginPwd", "");
		// A missing prefix means a plain-text value; for example, a saved "abc" matched by input
		// "abc" returns true and is rewritten as a hash. An empty saved value matching "" returns
		// true but is not rewritten.
		if (saved == null || !saved.startsWith(PASSWORD_HASH_PREFIX)) {
			boolean matches = password.equals(saved);
			if (matches && !TextUtils.isEmpty(saved)) {
				saveLastPassword(password);
			}
			return matches;
		}
		// The expected layout is pbkdf2$<base64 salt>$<base64 hash>; any other number of parts
		// fails verification.
		String[] parts = saved.substring(PASSWORD_HASH_PREFIX.length()).split("\\$");
		if (parts.length != 2) {
			return false;
		}
		try {
			byte[] salt = Base64.decode(parts[0], Base64.NO_WRAP);
			byte[] expected = Base64.decode(parts[1], Base64.NO_WRAP);
			// MessageDigest.isEqual compares the whole arrays and returns true only when length
			// and every byte match.
			return MessageDigest.isEqual(expected, hashPassword(password, salt));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * 保存最近密码的散列值
	 */
	public void saveLastPassword(String password) {
		// A null password stores null, which SharedPreferences treats as removing the key, so
		// checkLastPassword then sees "".
		String value = null;
		if (password != null) {
			// A fresh 16-byte salt on each save means the same password produces a different
			// stored string every time.
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			value = PASSWORD_HASH_PREFIX
					+ Base64.encodeToString(salt, Base64.NO_WRAP) + "$"
					+ Base64.encodeToString(hashPassword(password, salt), Base64.NO_WRAP);
		}
		getPreferences().edit().putString("lastLoginPwd", value)
				.commit();

	}

	private static byte[] hashPassword(String password, byte[] salt) {
		try {
			// Derives a 256-bit (32-byte) key with PBKDF2-HMAC-SHA1 over the password characters
			// and salt.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PASSWORD_HASH_ITERATIONS, 256);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			return factory.generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			// Checked crypto failures become unchecked, so callers cannot catch them as
			// GeneralSecurityException.
			throw new IllegalStateException(e);
		}
	}

	public boolean needRefreshGoods = false;
	public boolean hasNewVersion = false;
	private int pageIndex;
	private int orderSource;

	public String getToken() {
		return getSavedToken();
	}

	public String getUserToken() {
		return getSavedToken();
	}

	public String getLoginInfo() {
		return getSavedToken();
	}

	public String getUsername() {
		return user == null ? null : user.getUsername();
	}

	public void setLoginStatus(int status) {
		// Any nonzero status counts as logged in; only 0 logs out.
		setLoggedIn(status != 0);
	}

	public void setPassword(String password) {
		saveLastPassword(password);
	}

	public boolean isNeedRefresh() {
		return refreshNeeded;
	}

	public void setNeedRefresh(boolean refreshNeeded) {
		this.refreshNeeded = refreshNeeded;
	}

	public String getCartId() {
		return getShopCartId();
	}

	public void setCartId(String cartId) {
		setShopCartId(cartId);
	}

	public void setCartNum(int cartNum) {
		setBadgeCount(cartNum);
	}

	public void setShopCartNum(int cartNum) {
		setBadgeCount(cartNum);
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setOrderSource(int orderSource) {
		this.orderSource = orderSource;
	}

	/** The new release's download URL, which VersionChecker keeps in the session key slot. */
	public String getDownloadUrl() {
		// Shares the field with getSessionKey, so whichever setter ran last decides the value.
		return sessionKey;
	}

	public DataProvider getDataCache() {
		return getDataProvider();
	}

	public DataProvider getCache() {
		return getDataProvider();
	}

	public DataProvider getSharedData() {
		return getDataProvider();
	}

	public DataProvider getGlobalData() {
		return getDataProvider();
	}

	public DataProvider getAppData() {
		return getDataProvider();
	}

	public DataProvider getBitmapCache() {
		return getDataProvider();
	}

	public DataProvider getShareBitmapCache() {
		return getDataProvider();
	}

	/** Fetches the signed-in user's data again with the saved token. */
	public void requestUserInfo() {
		// Action code 0 sends the result to the user-info branch of onRequestResult.
		ApiClient.request("user/home", null, 0, this);
	}

	/** Asks the server for the number of goods in the cart, for the cart badge. */
	public void refreshCartCount() {
		// Action code 1 sends the result to the badge branch, with the persisted cart id as the
		// cartId parameter.
		ApiClient.request("cart/indexV4", new RequestParams("cartId", getShopCartId()), 1, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// Failed or empty responses are dropped silently, and the previous user and badge values
		// stay as they were.
		if (!response.isSuccess() || response.getData() == null) {
			return;
		}
		if (requestAction == 0) {
			// The account takes its name from the stored username and its other fields from the
			// JSON; setUser then marks userChanged.
			UserAccount account = new UserAccount();
			account.setUsername(getPreferences().getString("j_username", ""));
			account.updateFromJson(response.getData());
			setUser(account);
		} else {
			// The "total" field of the response becomes the in-memory badge count.
			setBadgeCount(response.getData().optInt("total"));
		}
	}

	public void clearShareCache() {
		// Image clearing is delegated to the shared DataProvider, which is created first if it
		// does not exist yet.
		getDataProvider().clearShareImages();
	}
}
