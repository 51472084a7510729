package com.lorvalin.app.bean;

/** A server the app can be pointed at: its name, base URL and whether it is the one in use. */
public class EnvironmentItem {

	private final int id;
	private final String name;
	private final String url;
	/**
	 * Only selected can change after construction; name and url are fixed.
	 */
	private boolean selected;

	public EnvironmentItem(int id, String name, String url, boolean selected) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
