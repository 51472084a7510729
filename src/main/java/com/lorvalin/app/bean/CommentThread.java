/*
 * Parses one top-level comment and the first batch of its replies from a JSON object, and tracks
 * paging over those replies. The main comment's fields come from the nested "main" object. The
 * replies come from the "second" array, and the total reply count comes from "secondTotalRecord".
 * From that total and the page size, the JSON constructor decides whether more reply pages exist.
 * The second constructor takes all values, including paging state and the reply list, as given.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

public class CommentThread {

	/**
	 * Field initializers run before this body, so pageSize is already 5 and pageIndex already 1
	 * when the page count below is worked out.
	 */
	public CommentThread(JsonObjectWrapper jsonObject) {
		// Comment fields are read from the nested "main" object, while the reply total and reply
		// array are read from the outer object.
		JsonObjectWrapper objWrapper = jsonObject.getSafeJSONObject("main");
		commentId = objWrapper.optString("id", "");
		nickname = objWrapper.optString("nickname", "");
		userPic = objWrapper.optString("userPic", "");
		fromUser = objWrapper.optString("from", "");
		toUser = objWrapper.optString("to", "");
		content = objWrapper.optString("comment", "");
		category = objWrapper.optString("category", "");
		// Status defaults to "OK" when the key is missing, whereas CommentReply defaults its
		// status to an empty string.
		status = objWrapper.optString("status", "OK");

		// A fixed fallback timestamp is formatted when "dateCreated" is missing, so
		// DateUtil.formatDate always receives a string.
		createdDate = DateUtil.formatDate(objWrapper.optString("dateCreated",
				"2015-01-01 00:00:00"));

		secondComments = new ArrayList<CommentReply>();

		// The total counts all replies on the server, which can be more than the number of
		// elements in the "second" array parsed here.
		secondTotalCount = jsonObject.optInt("secondTotalRecord", 0);
		SafeJsonArray jsonArray = jsonObject.getSafeJSONArray("second");
		for (int j = 0; j < jsonArray.length(); j++) {
			secondComments.add(new CommentReply(jsonArray.getSafeJSONObject(j)));
		}
		// This is ceiling division. For a total of 12 with a page size of 5: 12 % 5 is 2, so the
		// result is 12 / 5 + 1, which is 3 pages. A total of 10 gives 2 pages, and a total of 0
		// gives 0 pages.
		int pageCount = secondTotalCount % pageSize == 0 ? secondTotalCount
				/ pageSize : secondTotalCount / pageSize + 1;
		// More pages exist only when the replies span at least two pages. With a page size of 5,
		// totals from 0 to 5 give false and a total of 6 gives true.
		hasMore = pageCount > 1 ? true : false;
	}

	/**
	 * pageIndex starts at 1 and pageSize at 5. The setters let callers advance the paging and
	 * change the size after construction, but hasMore is not recomputed when they do.
	 */
	private int pageIndex = 1;
	private int pageSize = 5;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	private boolean hasMore;

	public int getSecondTotalCount() {
		return secondTotalCount;
	}

	private String commentId;
	private String nickname;
	private String userPic;
	private String fromUser;
	private String toUser;
	private String content;
	private String category;
	private String status;

	private String createdDate;

	/**
	 * Copies every argument as given, including the reply list reference. Nothing is derived from
	 * the count or the page size here.
	 */
	public CommentThread(String commentId, String nickname, String userPic,
			String fromUser, String toUser, String content, String category,
			String status, String createdDate, int secondTotalCount,
			int pageIndex, int pageSize, boolean hasMore,
			List<CommentReply> secondComments) {
		super();
		this.commentId = commentId;
		this.nickname = nickname;
		this.userPic = userPic;
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.content = content;
		this.category = category;
		this.status = status;
		this.createdDate = createdDate;
		this.secondTotalCount = secondTotalCount;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.hasMore = hasMore;
		this.secondComments = secondComments;
	}

	private List<CommentReply> secondComments;
	private int secondTotalCount;

	public String getCommentId() {
		return commentId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserPic() {
		return userPic;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public List<CommentReply> getSecondComments() {
		return secondComments;
	}

}
