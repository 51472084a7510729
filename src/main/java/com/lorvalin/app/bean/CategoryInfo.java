/*
 * Holds one category node parsed from JSON, with its id, name, image and parent links, plus a
 * selected flag that only setSelected changes.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class CategoryInfo {

	private String id;
	private String name;
	private String oldParentId;
	private String parentId;
	private String level;
	private String image;
	private boolean selected;
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
	
	
	/**
	 * 设置是否需要增加选中效果
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		this.selected=selected;
	}
	
	/**
	 * 查询是否有需要增加选中效果
	 * 
	 */
	public boolean  isSelected() {
		return selected;
	}

	/**
	 * Every key falls back to "" when absent. selected is not read from JSON and stays false until
	 * setSelected is called.
	 */
	public CategoryInfo(JsonObjectWrapper jsonObject){
		id = jsonObject.optString("id", "");
		name = jsonObject.optString("name", "");
		oldParentId = jsonObject.optString("oldParentId", "");
		parentId = jsonObject.optString("parentId", "");
		level =  jsonObject.optString("level", "");
		image = jsonObject.optString("image", "");
	}
}
