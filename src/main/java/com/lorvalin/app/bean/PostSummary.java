/*
 * Parses a post's list-view summary from JSON, keeping the body text as a raw string. Its selected
 * flag marks the entry as chosen while a list is in edit mode.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class PostSummary {

	private String id;
	private String userId;
	private String nickname;
	private String userPic;
	private String title;
	private String imgUrl;
	private String text;
	private String videoUrl;
	private boolean isVideo;
	private int viewNum;
	private int commentNum;
	private int goodNum;
	private int favoriteNum;
	private String dateCreated;
	// 控制编辑状态下是否选中
	private boolean selected;

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	/**
	 * The editMode argument only sets the initial selected state. Every other field comes from the
	 * JSON object, using an empty string, 0 or false when a key is missing.
	 */
	public PostSummary(JsonObjectWrapper jsonObject, boolean editMode) {
		super();
		this.id = jsonObject.optString("id", "");
		this.userId = jsonObject.optString("userId", "");
		this.nickname = jsonObject.optString("nickname", "");
		this.userPic = jsonObject.optString("userPic", "");
		this.title = jsonObject.optString("title", "");
		this.imgUrl = jsonObject.optString("imgUrl", "");
		// The body is stored as the raw "text" string without the re-parsing that PostDetail does.
		this.text = jsonObject.optString("text", "");
		this.videoUrl = jsonObject.optString("videoUrl", "");
		this.isVideo = jsonObject.optBoolean("isVideo", false);
		this.viewNum = jsonObject.optInt("viewNum", 0);
		this.commentNum = jsonObject.optInt("commentNum", 0);
		this.goodNum = jsonObject.optInt("goodNum", 0);
		this.favoriteNum = jsonObject.optInt("favoriteNum", 0);
		this.dateCreated = jsonObject.optString("dateCreated", "");
		this.selected = editMode;
	}
}
