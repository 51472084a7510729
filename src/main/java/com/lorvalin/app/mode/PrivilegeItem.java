package com.lorvalin.app.mode;

import org.json.JSONObject;

/** A monthly free gift of the user's privilege: the goods, its link and whether it was received this month. */
public class PrivilegeItem {

	/**
	 * The fields start empty, so no getter gives null before parse.
	 */
	private String id = "";
	private String name = "";
	private String pic = "";
	private String url = "";
	private String price = "";
	private boolean received;

	public void parse(JSONObject json) {
		id = json.optString("id", "");
		name = json.optString("name", "");
		pic = json.optString("pic", "");
		url = json.optString("url", "");
		price = json.optString("price", "");
		// Missing means not received this month.
		received = json.optBoolean("received", false);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	public String getPrice() {
		return price;
	}

	public boolean isReceived() {
		return received;
	}
}
