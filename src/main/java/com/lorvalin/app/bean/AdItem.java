package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * An advert of the start configuration (config/advertisementV2's advertList): its picture, the slot it
 * shows in ("wholeScreen", "homePop", "quickUp", ...) and the target it opens, told by urlType
 * (WAP_PAGE, ITEM_ID, BRAND_ID, CATEGORY_ID, ...) and businessId (the url or id). The screens call the
 * same fields by several names.
 */
public class AdItem {

	private final String image;
	private final String type;
	private final String urlType;
	private final String businessId;
	private final String title;

	public AdItem(JsonObjectWrapper json) {
		// Each field defaults to "" when it is absent.
		image = json.optString("image", "");
		type = json.optString("type", "");
		urlType = json.optString("urlType", "");
		businessId = json.optString("businessId", "");
		title = json.optString("title", "");
	}

	/**
	 * The getters come in pairs over one field: getImageUrl is getImage, getPosition is getType,
	 * getJumpType is getUrlType, getJumpValue is getBusinessId, getName is getTitle.
	 */
	public String getImage() {
		return image;
	}

	public String getImageUrl() {
		return image;
	}

	public String getType() {
		return type;
	}

	public String getPosition() {
		return type;
	}

	public String getUrlType() {
		return urlType;
	}

	public String getJumpType() {
		return urlType;
	}

	public String getBusinessId() {
		return businessId;
	}

	public String getJumpValue() {
		return businessId;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}
}
