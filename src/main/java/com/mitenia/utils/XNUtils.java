/*
 * Static holders for server addresses and emoji data, plus helpers for a device identifier, URL
 * encoding, time strings and the site id. The site id comes from a stored value when one exists;
 * otherwise it is read from the "sdk" asset and then stored.
 */
package com.mitenia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import lombok.SneakyThrows;

public class XNUtils {

	public static String sid;

	/**
	 * The server address fields start null; UploadVoice reads mTchatgourl and mFileserver.
	 */
	public static String mAgentserver = null;
	public static String imserver2 = null;
	public static String t2dserver2 = null;
	public static String tchatserver2 = null;

	public static String mImmqttserver = null;
	public static String mT2dmqttserver = null;
	public static String mTchatmqttserver = null;
	public static String mManageserver = null;
	public static String mFileserver = null;
	public static String mTrailserver = null;
	public static String mTchatgourl = null;
	public static String mT2dstatus = null;
	public static String mHistory = null;

	public static Boolean mface = true;// 是否加载表情
	public static Bitmap Bp;
	public static Bitmap bitm = null;
	public static boolean xn = true;
	public static boolean isKalive = true;
	public static String FACETXT = null;// 表情表（assets/emoji 的内容）
	public static HashMap emohash = new HashMap();// 表情符 → 图片名

	/**
	 * The device id comes from TelephonyManager. If that throws, for example a SecurityException
	 * without the phone-state permission, the current time in milliseconds as text is used
	 * instead, and null if that also fails.
	 */
	public static String getOnly(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice;
		try {
			tmDevice = tm.getDeviceId();
		} catch (Exception e) {
			try {
				tmDevice = getTime();
			} catch (Exception e2) {
				tmDevice = null;
			}
		}
		return tmDevice;
	}

	public static String getString(String str)
			throws UnsupportedEncodingException {
		// Form-style UTF-8 encoding, so "a b" becomes "a+b".
		String utf = URLEncoder.encode(str, "utf-8");
		return utf;
	}

	@SneakyThrows
	public static String getTime() {
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String nowStr = formatter.format(now);

		Date datenow = formatter.parse(nowStr);
		return datenow.getTime() + "";
	}

	public static String getTimeFromStr(String now) {
		String newDate = "";

		// Null means now, shown with the 12-hour "hh"; otherwise the text must be epoch
		// milliseconds, shown with the 24-hour "HH", and non-numeric text throws
		// NumberFormatException.
		if (now == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm");
			Date date = new Date();
			newDate = sdf.format(date);
		} else {
			Long time = Long.parseLong(now);
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
			Date date = new Date(time);
			newDate = sdf1.format(date);
		}

		return newDate;
	}

	// 保存siteID到sp
	public static String getSiteid(Context context) {
		SPHelper sp = SPHelper.getInstance(context, "XNSP");
		String sid = sp.getValue("siteid");
		// firstSplash records whether a stored site id exists: -1 if not, 0 if so.
		firstSplash = sid == null ? -1 : 0;
		String richang = null;
		switch (firstSplash) {
		case -1:
			try {
				String sdk = "";
				InputStreamReader inputStreamReader = new InputStreamReader(
						context.getResources().getAssets().open("sdk"));
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line = "";
				// Lines are joined without separators before the marker search.
				while ((line = reader.readLine()) != null) {
					sdk += line;
				}
				// Takes the text between "siteid[" and the first "]", so "x siteid[abc]" gives
				// "abc"; only IOException is caught, so a missing marker throws out of the method.
				sdk = sdk.substring(sdk.indexOf("siteid["),
						sdk.indexOf("]"));
				richang = sdk.substring("siteid[".length());
				sp.putValue("siteid", richang);
			} catch (IOException e) {
			}
			break;
		case 0:
			richang = sid;
			break;
		default:
			break;
		}
		return richang;
	}

	/**
	 * Shared by every call and rewritten by each getSiteid.
	 */
	static int firstSplash = -1;

}
