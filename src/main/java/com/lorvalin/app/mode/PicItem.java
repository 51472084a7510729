package com.lorvalin.app.mode;

import com.lorvalin.app.bean.AdItem;
import com.lorvalin.app.json.JsonObjectWrapper;

/** A picture of the flash-sale tab's picture row: an advert, opening its target when tapped. */
public class PicItem extends AdItem {

	public PicItem(JsonObjectWrapper json) {
		// AdItem reads every field from the same JSON.
		super(json);
	}
}
