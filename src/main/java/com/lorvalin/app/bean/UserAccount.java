/*
 * Holds the signed-in user's account state: profile fields, balances, level progress and
 * per-status order counts. updateFromJson, which parse also calls, overwrites the fields it reads
 * from a server JSON object. It refreshes trade counts only when a "tradeCountMap" object is
 * present, so otherwise the old counts stay. Identity fields such as username, realName and token
 * come only from setters. getDisplayName picks the first non-empty of the decoded nickname, the
 * username and the mobile number.
 */
package com.lorvalin.app.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.lorvalin.app.prefs.SharedPrefs;

import org.json.JSONObject;

public class UserAccount implements Serializable {

	private String username;
	private String realName;
	private String token;
	private String headPic;
	private String money;
	private String mobile;
	private boolean mobileBound;
	private int unreadCount = 0;
	private int grade = 0;
	private int skinType;
	private int ageType;
	private int redBagCount;

	private String nickname = "";
	// order相关
	private int allTradeCount = 0;
	private int unpaidCount = 0;
	private int unshippedCount = 0;
	private int unreceivedCount = 0;
	private int refundTradeCount = 0;
	private int pendingCount = 0;
	private int minEmpiricalValue = 0;
	private int maxEmpiricalValue = 0;
	private int empiricalValue = 0;
	private int level = 0;
	private boolean hasPrivilegeGift = false;

	private int couponCount = 0;
	private int totalPayPrice = 0;

	// user center相关

	private String freshmanUrl;
	private int favoriteCount = 0;

	private int integral;

	private int messageCount = 0;
	private int refundingCount = 0;

	public int getMessageCount() {
		return messageCount;
	}

	public int getRefundingCount() {
		return refundingCount;
	}

	/**
	 * Every field read here is overwritten, and a missing key resets it to the default. org.json's
	 * optInt(key) gives 0 and optString(key) gives an empty string, so a partial response clears
	 * fields it does not mention.
	 */
	public void updateFromJson(JSONObject object) {
		this.money = object.optString("money", "");
		this.grade = object.optInt("grade");
		this.headPic = object.optString("headPic");
		this.mobileBound = object.optBoolean("m_binded",false);
		this.nickname = object.optString("nickname", "");
		this.integral = object.optInt("integral");
		this.redBagCount = object.optInt("redBag");

		this.skinType = object.optInt("skinEnum", 0);
		this.ageType = object.optInt("ageEnum", 0);
		this.mobile = object.optString("mobile", "");

		hasPrivilegeGift = object.optBoolean("hasPrivilegeMonthlyFreeGift",
				false);

		couponCount = object.optInt("couponCount", 0);

		totalPayPrice = object.optInt("totalPayPrice", 0);

		favoriteCount = object.optInt("favoriteCount", 0);
		messageCount = object.optInt("myMessageCount", 0);

		refundingCount = object.optInt("refundingCount", 0);

		maxEmpiricalValue = object.optInt("maxEmpiricalValue", 0);
		minEmpiricalValue = object.optInt("minEmpiricalValue", 0);
		empiricalValue = object.optInt("empiricalValue", 0);
		level = object.optInt("level", 0);
		freshmanUrl = object.optString("freshmanurl", "");

		// optJSONObject returns null when the key is missing or not an object. In that case the
		// previous trade counts are kept.
		JSONObject tradeCountObject = object.optJSONObject("tradeCountMap");
		if (tradeCountObject != null) {
			updateTradeCounts(tradeCountObject);
		}
	}

	/**
	 * The status counts use numeric string keys. For example, the map {"all":7,"0":2,"1":1} sets
	 * the totals to 7, unpaid to 2 and unshipped to 1. The unreceived and refund counts become 0.
	 */
	public void updateTradeCounts(JSONObject object) {

		allTradeCount = object.optInt("all", 0);
		// "0" is unpaid, "1" unshipped, "2" unreceived and "4" refund. No count is read from "3".
		unpaidCount = object.optInt("0", 0);
		unshippedCount = object.optInt("1", 0);
		unreceivedCount = object.optInt("2", 0);
		refundTradeCount = object.optInt("4", 0);

	}

	// Shows the privilege notice only while it has not been marked as seen.
	public boolean isShowPrivilege() {
		// The stored flag is read with true as its default. The notice therefore shows only when
		// the gift exists and false has been stored for "isSawPrivilege".
		return hasPrivilegeGift && !SharedPrefs.getBoolean("isSawPrivilege", true);
	}

	public boolean hasUnpaidOrders() {
		return unpaidCount > 0;
	}

	/**
	 * The fallback order is nickname, then username, then mobile. For example, an empty nickname,
	 * a null username and a mobile of "123" return "123".
	 */
	public String getDisplayName() {
		String name = "";
		// The nickname is stored URL-encoded and decoded here as UTF-8, so "+" becomes a space.
		// When decoding throws, name stays an empty string and the fallbacks apply.
		try {
			name = URLDecoder.decode(this.nickname, "utf-8");
		} catch (UnsupportedEncodingException ex) {
		}
		if (TextUtils.isEmpty(name))
			name = this.username;
		if (TextUtils.isEmpty(name)) {
			// When the mobile number is also empty, it is set to an empty string and name is
			// returned as it stands. That can be null if username was null.
			if (!TextUtils.isEmpty(this.mobile)) {
				name = this.mobile;
			} else
				this.mobile = "";
		}
		return name;
	}

	/**
	 * Joins the three identity fields into a single line, printing null for any that are unset.
	 */
	public String describe() {
		return "username=" + this.username + ",nickname=" + this.nickname
				+ ",mobile=" + this.mobile;
	}

	public String getUsername() {
		return username;
	}

	public int getAllTradeCount() {
		return allTradeCount;
	}

	public void setAllTradeCount(int allTradeCount) {
		this.allTradeCount = allTradeCount;
	}

	public int getUnpaidCount() {
		return unpaidCount;
	}

	public void setUnpaidCount(int unpaidCount) {
		this.unpaidCount = unpaidCount;
	}

	public int getUnshippedCount() {
		return unshippedCount;
	}

	public void setUnshippedCount(int unshippedCount) {
		this.unshippedCount = unshippedCount;
	}

	public int getUnreceivedCount() {
		return unreceivedCount;
	}

	public void setUnreceivedCount(int unreceivedCount) {
		this.unreceivedCount = unreceivedCount;
	}

	public int getRefundTradeCount() {
		return refundTradeCount;
	}

	public void setRefundTradeCount(int refundTradeCount) {
		this.refundTradeCount = refundTradeCount;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public String getRealName() {
		return realName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public int getIntegral() {
		return integral;
	}

	public String getMoney() {
		return money;
	}

	public String getMobile() {
		return mobile;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public int getRedBagCount() {
		return redBagCount;
	}

	public int getMinEmpiricalValue() {
		return minEmpiricalValue;
	}

	public int getMaxEmpiricalValue() {
		return maxEmpiricalValue;
	}

	public int getEmpiricalValue() {
		return empiricalValue;
	}

	public int getLevel() {
		return level;
	}

	public String getFreshmanUrl() {
		return freshmanUrl;
	}

	// setters
	public void setUsername(String username) {
		this.username = username;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public void setBindedMobile(boolean bindedMobile) {
		this.mobileBound = bindedMobile;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public boolean isPhoneBound() {
		return mobileBound;
	}

	public void parse(JSONObject object) {
		// Delegates to updateFromJson, so the two calls behave the same way.
		updateFromJson(object);
	}

	/* Growth towards the next level: the experience value, the next level's threshold and that level. */
	public int getGrowth() {
		return empiricalValue;
	}

	public int getNextGrowth() {
		return maxEmpiricalValue;
	}

	public int getNextLevel() {
		// The next level is always the current level plus one. It is not read from the server.
		return level + 1;
	}
}
