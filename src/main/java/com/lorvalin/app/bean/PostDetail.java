/*
 * Parses one full post from JSON, together with flags that control which actions the caller allows
 * on it. The post body arrives as a JSON string under "text". That string is parsed again into a
 * list of ItemAttribute built from its own "text" array. Like and favourite counts have setters so
 * that a screen can update them after a user action without reloading the post.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

public class PostDetail {

	private String id;
	private String userId;
	private String nickname;
	private String userPic;
	private String title;
	private String imgUrl;
	private List<ItemAttribute> texts;
	private String videoUrl;
	private boolean isVideo;
	private String tags;
	private int viewNum;
	private int commentNum;
	private int goodNum;
	private int favoriteNum;
	private String dateCreated;
	private boolean editable;
	private boolean deletable;
	private boolean replyable;

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public boolean isReplyable() {
		return replyable;
	}

	public void setReplyable(boolean replyable) {
		this.replyable = replyable;
	}

	private boolean shareable;

	public boolean isShareable() {
		return shareable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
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

	public List<ItemAttribute> getTexts() {
		return texts;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public String getTags() {
		return tags;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	/**
	 * The four flags come from the caller, not from the JSON.
	 */
	public PostDetail(JsonObjectWrapper jsonObject, boolean editable,
			boolean deleteable, boolean replyable, boolean shareable) {
		super();
		this.id = jsonObject.optString("id", "");
		this.userId = jsonObject.optString("userId", "");
		this.nickname = jsonObject.optString("nickname", "");
		this.userPic = jsonObject.optString("userPic", "");
		this.title = jsonObject.optString("title", "");
		this.imgUrl = jsonObject.optString("imgUrl", "");
		this.texts = new ArrayList<ItemAttribute>();
		// Any exception while re-parsing the body is swallowed, so construction still finishes.
		// texts then holds the items added before the failure, which is none if the string would
		// not parse.
		try {
			String text = jsonObject.optString("text", "");
			// "text" holds a JSON document encoded as a string, and that document has its own
			// "text" array of attribute objects. When the key is missing, the empty default string
			// is what gets parsed.
			JsonObjectWrapper jsonWrapper = new JsonObjectWrapper(text);
			SafeJsonArray jsonArray = jsonWrapper.getSafeJSONArray("text");
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				this.texts.add(new ItemAttribute(jsonArray
						.getSafeJSONObject(i)));
			}
		} catch (Exception ex) {
		}
		this.videoUrl = jsonObject.optString("videoUrl", "");
		this.isVideo = jsonObject.optBoolean("isVideo", false);
		this.tags = jsonObject.optString("tags", "");
		this.viewNum = jsonObject.optInt("viewNum", 0);
		this.commentNum = jsonObject.optInt("commentNum", 0);
		this.goodNum = jsonObject.optInt("goodNum", 0);
		this.favoriteNum = jsonObject.optInt("favoriteNum", 0);
		this.dateCreated = jsonObject.optString("dateCreated", "");
		this.editable = editable;
		this.deletable = deleteable;
		this.replyable = replyable;
		this.shareable = shareable;
	}

	/**
	 * Fills the same fields as the five-argument constructor except that only editable comes from
	 * the caller. deletable, replyable and shareable keep Java's default of false.
	 */
	public PostDetail(JsonObjectWrapper jsonObject, boolean editable) {
		super();
		this.id = jsonObject.optString("id", "");
		this.userId = jsonObject.optString("userId", "");
		this.nickname = jsonObject.optString("nickname", "");
		this.userPic = jsonObject.optString("userPic", "");
		this.title = jsonObject.optString("title", "");
		this.imgUrl = jsonObject.optString("imgUrl", "");
		this.texts = new ArrayList<ItemAttribute>();
		try {
			String text = jsonObject.optString("text", "");
			JsonObjectWrapper jsonWrapper = new JsonObjectWrapper(text);
			SafeJsonArray jsonArray = jsonWrapper.getSafeJSONArray("text");
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				this.texts.add(new ItemAttribute(jsonArray
						.getSafeJSONObject(i)));
			}
		} catch (Exception ex) {
		}
		this.videoUrl = jsonObject.optString("videoUrl", "");
		this.isVideo = jsonObject.optBoolean("isVideo", false);
		this.tags = jsonObject.optString("tags", "");
		this.viewNum = jsonObject.optInt("viewNum", 0);
		this.commentNum = jsonObject.optInt("commentNum", 0);
		this.goodNum = jsonObject.optInt("goodNum", 0);
		this.favoriteNum = jsonObject.optInt("favoriteNum", 0);
		this.dateCreated = jsonObject.optString("dateCreated", "");
		this.editable = editable;
	}
}
