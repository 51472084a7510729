/*
 * Holds one community article or post parsed from JSON, with its author, media, counts and four
 * per-viewer flags (followed, liked, collected, selected) that the caller supplies. Several
 * getters and setters are aliases that read or write the same fields under other names. Toggling a
 * flag never changes the matching count, so callers keep goodNum and favoriteNum in step
 * themselves.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class Post {

	private String id;
	private String userId;
	private String nickname;
	private String userPic;
	private String title;
	private String imgUrl;
	private String text;
	private String videoUrl;
	private int viewNum;
	private int commentNum;
	private int goodNum;
	private int favoriteNum;
	/**
	 * isTop keeps the raw integer from JSON, 0 when absent, and getTop returns it unconverted.
	 */
	private int isTop;
	
	private String dateCreated;
	private boolean isVideo;
	private String tags;

	public boolean isFollowed() {
		return followed;
	}

	private boolean selected;
	private boolean liked;
	private boolean collected;
	private boolean followed;

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public boolean isVideo() {

		return isVideo;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserPic() {
		return userPic;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getViewNum() {
		return viewNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getTop() {
		return isTop;
	}

	/* The same state under the names the expert pages and the favourites list use. */
	public String getArticleId() {
		return id;
	}

	/**
	 * Writes liked, so isLiked reports the new value; goodNum is left unchanged and must be
	 * updated through setGoodNum or setGoodCount.
	 */
	public void setGood(boolean good) {
		liked = good;
	}

	public int getGoodCount() {
		return goodNum;
	}

	public void setGoodCount(int count) {
		goodNum = count;
	}

	/**
	 * Writes collected, the same field behind isCollected, setCollected and isFavoriteEnabled.
	 */
	public void setFavorite(boolean favorite) {
		collected = favorite;
	}

	public int getFavoriteCount() {
		return favoriteNum;
	}

	/**
	 * Writes the same field as setFavoriteNum, so whichever setter runs last wins.
	 */
	public void setFavoriteCount(int count) {
		favoriteNum = count;
	}

	/** A favourite can be taken back while the article is still favoured. */
	public boolean isFavoriteEnabled() {
		return collected;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	/**
	 * Content fields come from JSON, with missing counts defaulting to 0 and strings to "". The
	 * four flags come from the caller, so the same JSON can appear liked or not depending on what
	 * is passed in.
	 */
	public Post(JsonObjectWrapper jsonObject, boolean ifFollowed, boolean ifLiked, boolean ifCollected, boolean ifSelected) {
		id = jsonObject.optString("id", "");
		userId = jsonObject.optString("userId", "");
		nickname = jsonObject.optString("nickname", "");
		userPic = jsonObject.optString("userPic", "");
		title = jsonObject.optString("title", "");
		imgUrl = jsonObject.optString("imgUrl", "");
		text = jsonObject.optString("text", "");
		videoUrl = jsonObject.optString("videoUrl", "");
		viewNum = jsonObject.optInt("viewNum", 0);
		commentNum = jsonObject.optInt("commentNum", 0);
		goodNum = jsonObject.optInt("goodNum", 0);
		favoriteNum = jsonObject.optInt("favoriteNum", 0);
		isTop = jsonObject.optInt("isTop", 0);
		dateCreated = jsonObject.optString("dateCreated", "");
		isVideo = jsonObject.optBoolean("isVideo", false);
		tags = jsonObject.optString("tags", "");
		selected = ifSelected;
		liked = ifLiked;
		collected = ifCollected;
		followed = ifFollowed;
	}

}
