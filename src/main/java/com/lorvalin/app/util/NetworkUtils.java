package com.lorvalin.app.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lorvalin.app.LiziApplication;
import com.mitenia.uiapi.Ntalker;
import com.lorvalin.app.R;
import com.lorvalin.app.prefs.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** Network state, toasts, the soft keyboard, text encoding and the entry to the customer-service chat. */
public final class NetworkUtils {


	private NetworkUtils() {
	}

	public static boolean isNetworkAvailable() {
		return LiziApplication.getInstance().isNetworkAvailable();
	}

	/** With showTip, tells the user by a toast when there is no network. */
	public static boolean isNetworkAvailable(boolean showTip) {
		boolean available = isNetworkAvailable();
		if (!available && showTip) {
			// The toast appears only when there is no network and showTip is set. The result is
			// returned either way.
			showToast(LiziApplication.getInstance().getString(R.string.no_available_network));
		}
		return available;
	}

	public static boolean checkNetwork(boolean showTip) {
		return isNetworkAvailable(showTip);
	}

	public static boolean checkConnected(boolean showTip) {
		return isNetworkAvailable(showTip);
	}

	public static boolean isConnected(boolean showTip) {
		return isNetworkAvailable(showTip);
	}

	public static boolean isConnected() {
		return isNetworkAvailable();
	}

	public static void showToast(String text) {
		// The application context keeps the toast working after the calling screen has finished.
		// It still needs a thread with a Looper.
		Toast.makeText(LiziApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	/** Form screens open with the keyboard hidden and pan the window to the focused field. */
	public static void setupActivity(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public static void hideSoftInput(Context context) {
		// An application or service context has no window, so nothing is hidden.
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		// With no focused view, the decor view's token still names the window.
		View view = focus != null ? focus : ((Activity) context).getWindow().getDecorView();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	/** Shows the keyboard for the editor about to take focus, also one in a popup or dialog. */
	public static void showSoftInput(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/** URL-encodes (UTF-8) text the server stores as sent; decodeText reads it back. */
	public static String encode(String text) {
		try {
			// null encodes to "". Form encoding turns spaces into "+", so "a b&c" becomes
			// "a+b%26c".
			return text == null ? "" : URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String encodeParam(String text) {
		return encode(text);
	}

	public static String encodeText(String text) {
		return encode(text);
	}

	public static String decodeText(String text) {
		try {
			// Also turns "+" back into a space. A malformed "%" sequence returns the text
			// unchanged, and null gives "".
			return text == null ? "" : URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}

	public static String formatPrice(double price) {
		return PriceFormatter.formatPrice(price);
	}

	public static String formatMoney(double money) {
		return PriceFormatter.formatPrice(money);
	}

	public static String formatAmount(double amount) {
		return PriceFormatter.formatPrice(amount);
	}

	public static int dpToPx(Context context, float dp) {
		return ScreenUtils.dip2px(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return ScreenUtils.dip2px(context, dp);
	}

	public static String getVersionName(Context context) {
		try {
			// Gives "" when the package can't be found. VersionChecker then sends an empty
			// version.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Posts a notification that opens intent when tapped; a later one with the same id replaces it. */
	public static void showNotification(Context context, String ticker, Intent intent, String title, String message, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// API 26 and up needs a channel. Creating "remind" again only renames it, so its
			// visible name follows the latest title.
			manager.createNotificationChannel(new NotificationChannel("remind", title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "remind");
		} else {
			builder = new Notification.Builder(context);
		}
		// The request code id keeps one PendingIntent per id. FLAG_UPDATE_CURRENT puts the newest
		// intent's extras into it.
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The app icon is the small icon. Auto cancel removes the notification once it is tapped.
		builder.setSmallIcon(context.getApplicationInfo().icon).setTicker(ticker).setContentTitle(title)
				.setContentText(message).setContentIntent(pending).setAutoCancel(true);
		manager.notify(id, builder.build());
	}

	/** A pass-through push payload opens no screen; it is logged, as the other push receivers do. */
	public static void handleCustomMessage(String custom) {
		LogUtils.log("custom message: " + custom);
	}

	/**
	 * Opens the chat with a shop's or goods' customer service: serviceId and serviceName name the
	 * service, param is the user's key or the goods' id for the service; the signed-in user goes along.
	 */
	public static void openCustomerService(String serviceId, String serviceName, String param) {
		String userId = getUserId();
		// A guest goes without a user id and with an empty display name.
		Ntalker.getInstance().startChat(LiziApplication.getInstance(), serviceId, serviceName,
				userId.isEmpty() ? null : userId,
				userId.isEmpty() ? "" : SharedPrefs.getString("preference_user_showname", userId), param);
	}

	public static void startChat(String serviceId, String serviceName, String param) {
		openCustomerService(serviceId, serviceName, param);
	}

	public static void openChat(String serviceId, String serviceName, String param) {
		openCustomerService(serviceId, serviceName, param);
	}

	public static void contactService(String serviceId, String serviceName, String param) {
		openCustomerService(serviceId, serviceName, param);
	}

	/** The signed-in user's name (saved at login), which the chat knows the customer by; empty for a guest. */
	public static String getUserId() {
		// A saved token marks a signed-in user. The name is the "j_username" preference, and a
		// missing one gives "".
		return LiziApplication.getInstance().getSavedToken() != null ? SharedPrefs.getString("j_username", "") : "";
	}

	public static String getCurrentUserId() {
		return getUserId();
	}

	public static String getAccount() {
		return getUserId();
	}

	public static String getServiceKey() {
		return getUserId();
	}

	public static String getChatKey() {
		return getUserId();
	}

	public static String getChatParams() {
		return getUserId();
	}

	public static String getCustomerServiceParam() {
		return getUserId();
	}
}
