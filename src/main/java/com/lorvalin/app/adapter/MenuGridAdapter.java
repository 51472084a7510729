package com.lorvalin.app.adapter;

import android.content.Context;

import com.lorvalin.app.bean.HomeMenuItem;

import java.util.List;

/** The flash-sale tab's menu grid: the home menu's entries, icon and title each. */
public class MenuGridAdapter extends HomeMenuAdapter {

	public MenuGridAdapter(Context context, List<HomeMenuItem> items) {
		super(context);
		// The list goes to setData at once, so the grid starts filled.
		setData(items);
	}
}
