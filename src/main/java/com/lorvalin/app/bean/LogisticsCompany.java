package com.lorvalin.app.bean;

/** A logistics company of the picker: its code, name, the index letter it is listed under and whether it is chosen. */
public class LogisticsCompany {

	private final String code;
	private final String name;
	private final String index;
	private boolean selected;

	/**
	 * Only selected can change after construction; code, name and index are fixed.
	 */
	public LogisticsCompany(String code, String name, String index, boolean selected) {
		this.code = code;
		this.name = name;
		this.index = index;
		this.selected = selected;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getIndex() {
		return index;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
