/*
 * Builds one article from the server's "article" object plus four flags the caller works out about
 * the reader, and parses the body, itself a JSON string, into ArticleItem paragraphs. The follow,
 * like and favourite flags and the two counts can be changed, so a screen can update them after
 * its own request succeeds without rebuilding the article. Everything read from the server stays
 * final, and the paired getters return the same field.
 */
package com.lorvalin.app.model;

import android.text.TextUtils;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * An article as the server sends it ("article"), with the reader's own state beside it: whether the reader follows
 * the author, likes and favours the article, and whether it is the reader's own. The body ("text") is the JSON text
 * the editor sent: {"text": [paragraphs]}. The screens read the fields under several names.
 */
public class ArticleData {

	/**
	 * Fields missing from the JSON hold an empty string rather than null, so callers can show or
	 * compare them directly.
	 */
	private final String id, userId, nickname, userPic, title, imgUrl, videoUrl, tags, dateCreated;
	private final boolean video, self;
	private final List<ArticleItem> items = new ArrayList<ArticleItem>();
	private boolean followed, liked, favorite;
	private int likeCount, favoriteCount;

	public ArticleData(JsonObjectWrapper article, boolean followed, boolean liked, boolean favorite, boolean self) {
		id = article.optString("id", "");
		userId = article.optString("userId", "");
		nickname = article.optString("nickname", "");
		userPic = article.optString("userPic", "");
		title = article.optString("title", "");
		imgUrl = article.optString("imgUrl", "");
		videoUrl = article.optString("videoUrl", "");
		video = article.optBoolean("isVideo", false);
		tags = article.optString("tags", "");
		dateCreated = article.optString("dateCreated", "");
		// The server names the like count "goodNum"; absent counts start at 0.
		likeCount = article.optInt("goodNum", 0);
		favoriteCount = article.optInt("favoriteNum", 0);
		// The body is a string holding JSON, so it is parsed a second time: a body of
		// {"text":[{"type":"IMG","value":...}]} yields one ArticleItem. If the body is missing or
		// not valid JSON, the catch keeps the article and leaves items with whatever paragraphs
		// were added before the failure, often none.
		try {
			SafeJsonArray text = new JsonObjectWrapper(article.optString("text", "")).getSafeJSONArray("text");
			for (int i = 0; i < text.length(); i++) {
				items.add(new ArticleItem(text.getSafeJSONObject(i)));
			}
		} catch (Exception e) {
		}
		this.followed = followed;
		this.liked = liked;
		this.favorite = favorite;
		this.self = self;
	}

	/** An article opened for editing: only the reader's own. */
	public ArticleData(JsonObjectWrapper article, boolean self) {
		this(article, false, false, false, self);
	}

	public String getId() {
		return id;
	}

	public String getArticleId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return nickname;
	}

	public String getAvatarUrl() {
		return userPic;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imgUrl;
	}

	public String getFrontImageUrl() {
		return imgUrl;
	}

	public List<ArticleItem> getItems() {
		return items;
	}

	public List<ArticleItem> getContents() {
		return items;
	}

	public boolean isVideo() {
		return video;
	}

	/**
	 * Tests the address rather than the isVideo flag, so an article flagged as video with an empty
	 * videoUrl reports no video.
	 */
	public boolean hasVideo() {
		return !TextUtils.isEmpty(videoUrl);
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getTags() {
		return tags;
	}

	public String getPublishTime() {
		return dateCreated;
	}

	public boolean isSelf() {
		return self;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
}
