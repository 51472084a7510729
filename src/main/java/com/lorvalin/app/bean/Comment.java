/*
 * Parses one product review from a JSON object, including the reviewer's age, skin and hair codes,
 * a picture list and a reply. It also builds a one-line spec description from caller-supplied
 * label arrays. The read flag is local state that is never taken from the payload.
 */
package com.lorvalin.app.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment implements Serializable {
	private long id;
	private String content;
	private String date;
	private String name;
	private String avatarUrl;
	private int grade = 0;
	private List<PicUrls> pictures;
	private String spec;
	private double score;
	private int essence = 0;
	private int reviewerAge;
	private int reviewerSkin;
	private int reviewerHair;
	private String reply;
	private boolean read=false;

	public Comment(JSONObject obj) {
		this.id = obj.optLong("id", -1);
		this.avatarUrl = obj.optString("avatarUrl", "");
		this.content = obj.optString("content", "").trim();
		if(TextUtils.isEmpty(content)){
			this.content = "";
		}
		this.essence = obj.optInt("isEssence", 0);
		this.spec = obj.optString("spec", "");
		this.date = obj.optString("date", "");
		this.grade = obj.optInt("grade", 0);
		this.name = obj.optString("name", "*");

		this.reviewerAge = obj.optInt("reviewerAge", 0);
		this.reviewerSkin = obj.optInt("reviewerSkin", 0);
		this.reviewerHair = obj.optInt("reviewerHair", 0);
		// score defaults to 5 when missing, while grade and isEssence default to 0.
		this.score = obj.optDouble("score", 5);

		pictures = new ArrayList<PicUrls>();
		// pictures is always a non-null list; it stays empty when picList is absent or JSON null.
		if (obj.has("picList")&&!obj.isNull("picList")) {
			JSONArray picArray = obj.optJSONArray("picList");
			int len = picArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject o = picArray.optJSONObject(i);
				pictures.add(new PicUrls(o));
			}
		}
		reply = obj.optString("reply", "");

	}

	/**
	 * ages and skins are indexed directly by reviewerAge and reviewerSkin, so each array must be
	 * longer than its code, or an ArrayIndexOutOfBoundsException is thrown. With spec "50ml", age
	 * 1 and skin 2, the result is "规格：50ml， " followed by ages[1], a space and skins[2].
	 */
	public String describeSpec(String[] ages,String[] skins) {
		StringBuilder sb = new StringBuilder();
		sb.append("规格：").append(spec).append("， ").append(ages[reviewerAge])
				.append(" ").append(skins[reviewerSkin]);
		return sb.toString();
	}

	/**
	 * Only an isEssence value of exactly 1 counts; the default 0 and every other number do not.
	 */
	public boolean isEssence() {
		return essence == 1;
	}

	public long getId() {
		return id;
	}


	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public List<PicUrls> getPictures() {
		return pictures;
	}

	public String getSpec() {
		return spec;
	}


	public double getScore() {
		return score;
	}

	

	public int getReviewerSkin() {
		return reviewerSkin;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getReply() {
		return reply;
	}
}
