package com.lorvalin.app.model;

import com.lorvalin.app.bean.KeyValueData;

import org.json.JSONObject;

/**
 * A region or a choice of the pickers: the code/name pair {@link KeyValueData}, whose code some
 * screens call its id. A picker row shows its name.
 */
public class AreaItem extends KeyValueData {

	public AreaItem(String code, String name) {
		super(code, name);
	}

	public AreaItem(JSONObject obj) {
		super(obj);
	}

	public String getId() {
		return getCode();
	}

	@Override
	public String toString() {
		// Returns the name so that adapters that render items by toString, such as ArrayAdapter,
		// show it.
		return getName();
	}
}
