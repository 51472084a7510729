package com.lorvalin.app.mode;

/**
 * The user's order counts by state (the order list's tabs) and the mark that the order lists are stale: 1 after an
 * order changed, 2 after an order was submitted (status and order type are the same mark).
 */
public class OrderCounts {

	/**
	 * Read by getAllCount and written by setTotalCount; both names reach this field.
	 */
	private int totalCount;
	private int unPayCount;
	private int unShipCount;
	private int unReceiveCount;
	private int unEvaluateCount;
	/**
	 * Also written by setStatus and setOrderType.
	 */
	private int pendingRefresh;

	public int getAllCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getUnpaidCount() {
		return unPayCount;
	}

	public void setUnPayCount(int unPayCount) {
		this.unPayCount = unPayCount;
	}

	public int getUnshippedCount() {
		return unShipCount;
	}

	public void setUnShipCount(int unShipCount) {
		this.unShipCount = unShipCount;
	}

	public int getUnreceivedCount() {
		return unReceiveCount;
	}

	public void setUnReceiveCount(int unReceiveCount) {
		this.unReceiveCount = unReceiveCount;
	}

	public int getUncommentedCount() {
		return unEvaluateCount;
	}

	public void setUnEvaluateCount(int unEvaluateCount) {
		this.unEvaluateCount = unEvaluateCount;
	}

	public int getPendingRefresh() {
		return pendingRefresh;
	}

	public void setPendingRefresh(int pendingRefresh) {
		this.pendingRefresh = pendingRefresh;
	}

	public void setStatus(int status) {
		// status, orderType and pendingRefresh all write one field, so the last one set wins.
		pendingRefresh = status;
	}

	public void setOrderType(int orderType) {
		pendingRefresh = orderType;
	}
}
