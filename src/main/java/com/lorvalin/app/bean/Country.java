/*
 * Represents a selectable country or region entry for a picker. Each constructor fills a different
 * subset of fields: one reads Chinese and English names from JSON, one reads a single name from
 * JSON, one takes values directly, and one holds a list of child regions. The selected flag starts
 * false and is toggled through its setter.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

import java.io.Serializable;
import java.util.List;

public class Country implements Serializable {

	private String id;
	private String code;
	private String name;
	private String enName;
	private String cnName;
	private String country;

	/**
	 * subItems is set only by the list constructor and stays null after any other constructor.
	 */
	private boolean selected = false;
	private List<CountryRegion> subItems;

	public List<CountryRegion> getSubItems() {
		return subItems;
	}

	public Country() {

	}

	public Country(JsonObjectWrapper jsonObject, String code) {
		this.code = code;
		this.id = jsonObject.optString("id", "");
		this.enName = jsonObject.optString("enName", "");
		this.cnName = jsonObject.optString("cnName", "");
		this.country = jsonObject.optString("country", "");
		// The display name joins the two names as cn/en. When both keys are missing, the name is
		// just "/".
		this.name = cnName + "/" + enName;
	}

	/**
	 * Reads "name" directly rather than combining the two language names, and leaves enName,
	 * cnName and country null.
	 */
	public Country(JsonObjectWrapper jsonObject, String code, int i) {
		this.code = code;
		this.id = jsonObject.optString("id", "");
		this.name = jsonObject.optString("name", "");
	}

	public Country(String id, String name, String code) {
		super();
		this.id = id;
		this.name = name;
		this.code = code;
	}

	/**
	 * Groups child regions under a code. id and name stay null here.
	 */
	public Country(List<CountryRegion> subItems, String code) {
		this.subItems = subItems;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
