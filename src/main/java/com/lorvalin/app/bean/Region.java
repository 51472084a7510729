/*
 * Holds one administrative region parsed from JSON: its id, name and parent id. It is Serializable
 * and overrides equals and hashCode so regions can be compared and used as keys.
 */
package com.lorvalin.app.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Region implements Serializable {
	private String id = "";
	private String name = "";
	private String parentId = "";

	@Override
	public int hashCode() {
		// Combines id, name and parentId with the usual multiply-by-31 scheme, with a null field
		// counting as 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((parentId == null) ? 0 : parentId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Region other = (Region) obj;
		// Each field is compared with null equal only to null, so a null id in both regions still
		// matches.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	/**
	 * org.json's optString returns "" for a missing key, so fields built from JSON are never null.
	 */
	public Region(JSONObject obj) {
		this.id = obj.optString("id");
		this.name = obj.optString("name");
		this.parentId = obj.optString("parentId");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

}
