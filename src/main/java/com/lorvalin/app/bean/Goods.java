/*
 * Parses a product listing from JSON: price, sales volume, stock, a picture, a title and a list of
 * activity labels. Missing numbers default to 0 and missing strings to empty.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

public class Goods {

	public String getItemNum() {
		return itemNum;
	}

	public String getPic() {
		return pic;
	}

	public double getPrice() {
		return price;
	}

	public int getSalesVolume() {
		return salesVolume;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getActivityList() {
		return activityList;
	}

	private String id;
	private String itemNum;
	private String pic;
	private double price;
	private int storage;
	private int salesVolume;
	private String title;
	private List<String> activityList;

	public Goods(JsonObjectWrapper jsonObject) {
		this.id = jsonObject.optString("id", "");
		this.itemNum = jsonObject.optString("itemNum", "");
		this.pic = jsonObject.optString("pic", "");
		// A missing price becomes 0.0.
		this.price = jsonObject.optDouble("price",0);
		this.storage = jsonObject.optInt("storage", 0);
		this.salesVolume = jsonObject.optInt("salesVolume", 0);
		this.title = jsonObject.optString("title", "");
		// The list is created before the loop, so it is empty rather than null when "activityList"
		// has no elements. Each element must be a string for the cast to succeed.
		this.activityList = new ArrayList<String>();
		SafeJsonArray jsonArray = jsonObject.getSafeJSONArray("activityList");
		for (int i = 0; i < jsonArray.length(); i++) {
			this.activityList.add((String)jsonArray.get(i));
		}
	}

}
