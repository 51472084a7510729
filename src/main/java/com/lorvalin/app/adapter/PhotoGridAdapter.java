package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.lorvalin.app.bean.SelectableItem;

import java.util.List;

/** The album screen's photo grid: the same picking as {@link PhotoAdapter}. */
public class PhotoGridAdapter extends PhotoAdapter {

	public PhotoGridAdapter(Context context, List<SelectableItem> photos, int maxCount, Button button, int labelRes,
			View.OnClickListener sendListener) {
		// The limit, the counting label and the send button's state all live in PhotoAdapter.
		super(context, photos, maxCount, button, labelRes, sendListener);
	}
}
