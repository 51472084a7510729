package com.mitenia.xnbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class XNNetType {
	/** 0 无网络，1 wifi，2 其他网络 */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager, no active network, or a network that is not yet connected all
		// give 0.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
