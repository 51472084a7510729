/*
 * Parses the rating summary for a product's reviews: an average score and per-dimension scores,
 * each with a description. While parsing, it records the longest description length among even
 * positions and, separately, among odd positions.
 */
package com.lorvalin.app.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentHeader {
	public class HeaderItem {
		public double score;
		public String description;

		@Override
		public String toString() {
			return "HeaderItemData [score=" + score + ", description="
					+ description + "]";
		}
	}

	private double avgScore;
	private ArrayList<HeaderItem> dimensionScores;
	private int maxLeft = 0;
	private int maxRight = 0;

	public CommentHeader(JSONObject obj) {
		avgScore = obj.optDouble("avgScore", 5.0);
		// optJSONArray returns null when dimensionScores is missing or is not an array, and
		// length() would then throw, so the payload must carry that array.
		JSONArray dmsScoresJsonArray = obj.optJSONArray("dimensionScores");
		int length = dmsScoresJsonArray.length();
		dimensionScores = new ArrayList<CommentHeader.HeaderItem>(length);
		for (int i = 0; i < length; i++) {
			JSONObject item = dmsScoresJsonArray.optJSONObject(i);
			HeaderItem hi = new HeaderItem();
			// A dimension without a score is shown as 5.0, the same fallback used for avgScore.
			hi.score = item.optDouble("score", 5.0D);
			hi.description = item.optString("description", "");

			// Even indices fill the left column and odd indices the right, and each column keeps
			// its longest length. For "Scent", "Texture", "Value" this gives maxLeft 5 and
			// maxRight 7.
			int len = hi.description.length();
			if (i % 2 == 0) {
				if (maxLeft < len)
					maxLeft = len;
			} else {
				if (maxRight < len)
					maxRight = len;
			}
			dimensionScores.add(hi);
		}
	}

	public double getAvgScore() {
		return avgScore;
	}

	public ArrayList<HeaderItem> getDimensionScores() {
		return dimensionScores;
	}

	public int getMaxLeft() {
		return maxLeft;
	}

	@Override
	public String toString() {
		return "CommentHeaderData [avgScore=" + avgScore
				+ ", dimensionScores=" + dimensionScores + ", maxL=" + maxLeft
				+ ", maxR=" + maxRight + "]";
	}

}
