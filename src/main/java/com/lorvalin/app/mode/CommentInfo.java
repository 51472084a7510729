package com.lorvalin.app.mode;

import com.lorvalin.app.bean.Comment;

import java.io.Serializable;

/** One comment as its detail screen shows it. */
public class CommentInfo implements Serializable {

	private final long id;
	private final String name, avatarUrl, time;
	private final double rating;
	private final boolean verified;

	public CommentInfo(Comment comment) {
		id = comment.getId();
		name = comment.getName();
		avatarUrl = comment.getAvatarUrl();
		time = comment.getDate();
		rating = comment.getScore();
		verified = comment.isEssence();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getTime() {
		return time;
	}

	public double getRating() {
		return rating;
	}

	public boolean isVerified() {
		return verified;
	}

	/** The label and hint of the rating's star, e.g. 4.5 stars is the fifth. */
	public String getRatingLabel(String[] hints, String[] labels) {
		// Ceil minus one maps (0,1] to index 0, so 4.5 and 5.0 both give index 4; a rating of 0 or
		// one above the labels clamps to the first or last entry. hints must be at least as long
		// as labels.
		int index = Math.max(0, Math.min(labels.length - 1, (int) Math.ceil(rating) - 1));
		return labels[index] + " " + hints[index];
	}
}
