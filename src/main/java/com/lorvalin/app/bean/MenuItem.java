package com.lorvalin.app.bean;

/**
 * An entry of the me tab's menu grid: its id, icon and name, and the badge it shows. A counting
 * entry shows the number; the others show a dot while the count is above 0.
 */
public class MenuItem {

	private final int id;
	private final int iconRes;
	private final String name;
	private int badgeCount;
	/**
	 * True shows badgeCount as a number; false shows a dot while it is above 0.
	 */
	private final boolean counting;

	public MenuItem(int id, int iconRes, String name, int badgeCount, boolean counting) {
		this.id = id;
		this.iconRes = iconRes;
		this.name = name;
		this.badgeCount = badgeCount;
		this.counting = counting;
	}

	public int getId() {
		return id;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getName() {
		return name;
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	/**
	 * Only the badge count changes after construction.
	 */
	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	public boolean isCounting() {
		return counting;
	}
}
