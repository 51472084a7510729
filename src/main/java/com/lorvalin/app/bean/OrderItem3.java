/*
 * Represents one purchased good in an order along with the review being written for it. Order
 * fields and an effect list are parsed from JSON, while rating, remark, the image and video lists,
 * position and checked are local state that the review screen fills in. Each Effect carries its
 * own rating, separate from the item's overall rating.
 */
package com.lorvalin.app.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderItem3 {
	private boolean alreadyComment;
	private String orderDetailId;
	private String skuId;
	private String itemId;
	private String itemNum;
	private String categoryId;
	private String title;
	private String mainPic;
	private String dateCreated;
	private String specification;
	private String color;
	private double price;
	private String activityType;
	private List<Effect> effects;
	private int belongType;

	/**
	 * Effect is an inner, non-static class, so each instance belongs to an OrderItem3. It is
	 * always created with a rating of 5 and can then be rated on its own through setRating.
	 */
	public class Effect {
		private String idStr;
		private String nameStr;
		private int rating = 5;

		public Effect(String idStr, String nameStr, int rating) {
			super();
			this.idStr = idStr;
			this.nameStr = nameStr;
			this.rating = rating;
		}

		public int getRating() {
			return rating;
		}

		public void setRating(int rating) {
			this.rating = rating;
		}

		public String getIdStr() {
			return idStr;
		}

		public String getNameStr() {
			return nameStr;
		}

		@Override
		public String toString() {
			return "ListEffect [id_str=" + idStr + ", name_str=" + nameStr
					+ ", rating=" + rating + "]";
		}

	}

	private int rating = 5;

	private String remark = "";

	/**
	 * The getters return these lists themselves, so anything added through them ends up here. The
	 * 5 is only an initial capacity, not a limit.
	 */
	private ArrayList<String> imageList = new ArrayList<String>(5);

	private ArrayList<String> videoList = new ArrayList<String>(5);

	private int position = 0;

	/**
	 * Leaves every String field and effects null; only rating, remark, the two lists and position
	 * receive their declared defaults.
	 */
	public OrderItem3() {

	}

	public OrderItem3(JSONObject jsonObject) {
		alreadyComment = jsonObject.optBoolean("isAlreadyComment", false);
		orderDetailId = jsonObject.optString("orderDetailId", "");
		skuId = jsonObject.optString("skuId", "");
		itemId = jsonObject.optString("itemId", "");
		itemNum = jsonObject.optString("itemNum", "");
		categoryId = jsonObject.optString("categoryId", "");
		title = jsonObject.optString("title", "");
		mainPic = jsonObject.optString("mainPic", "");
		dateCreated = jsonObject.optString("dateCreated", "");
		specification = jsonObject.optString("specification", "");
		color = jsonObject.optString("color", "");
		price = jsonObject.optDouble("price", 0);
		activityType = jsonObject.optString("activityType", "");
		// effect is a ";"-separated list of "id,name" pairs: "3,Moist;7,Soft" gives the Effects
		// (3, Moist) and (7, Soft), each rated 5. String.split drops trailing empty pieces, so a
		// final ";" adds nothing, but a piece without a comma makes s2[1] throw
		// ArrayIndexOutOfBoundsException.
		String effectStr = jsonObject.optString("effect", "");
		effects = new ArrayList<OrderItem3.Effect>();
		if (!TextUtils.isEmpty(effectStr)) {
			String[] s1 = effectStr.split(";");
			for (int i = 0; i < s1.length; i++) {
				String s2[] = s1[i].split(",");
				effects.add(new Effect(s2[0], s2[1], 5));
			}
		}
		belongType = jsonObject.optInt("belongType", 0);
		// The overall rating is never read from the payload and always starts at 5.
		rating = 5;
	}

	public boolean isAlreadyComment() {
		return alreadyComment;
	}

	public String getOrderDetailId() {
		return orderDetailId;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getMainPic() {
		return mainPic;
	}

	public String getSpecification() {
		return specification;
	}

	public String getColor() {
		return color;
	}

	public double getPrice() {
		return price;
	}

	public List<Effect> getEffects() {
		return effects;
	}

	public int getBelongType() {
		return belongType;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<String> getImageList() {
		return imageList;
	}

	public ArrayList<String> getVideoList() {
		return videoList;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private boolean checked;

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}
}
