/*
 * Keeps the small, medium and big picture URLs of one image, each read from a JSONObject and left
 * empty when missing; being Serializable, instances can be written with Java serialization.
 */
package com.lorvalin.app.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PicUrls implements Serializable {

	String smallPic;
	String mediumPic;
	String bigPic;

	public PicUrls(JSONObject json) {

		this.smallPic = json.optString("smallPic", "");
		this.mediumPic = json.optString("mediumPic", "");
		this.bigPic = json.optString("bigPic", "");
	}

	public String getMediumPic() {
		return mediumPic;
	}

	public String getBigPic() {
		return bigPic;
	}

}
