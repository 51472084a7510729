/*
 * Binds the home tab's menu grid from HomeMenuItem entries, each shown as an icon loaded from its
 * image URL with a small placeholder, plus a title. It sets no click handling, so taps are left to
 * whoever owns the grid.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.HomeMenuItem;
import com.lorvalin.app.util.ImageLoader;

/** The home tab's menu grid: an icon and a title per entry. */
public class HomeMenuAdapter extends BaseListAdapter<HomeMenuItem> {

	public HomeMenuAdapter(Context context) {
		super(context);
	}

	@Override
	protected View createItemView(LayoutInflater inflater, HomeMenuItem item, int position) {
		return inflater.inflate(R.layout.item_home_menu, null);
	}

	@Override
	protected void bindItemView(View view, HomeMenuItem item, int position) {
		// The placeholder resource is passed with every bind, so a reused cell does not keep the
		// previous entry's icon as its fallback.
		ImageLoader.displayImage(item.getImageUrl(), (ImageView) view.findViewById(R.id.home_menu_icon), R.drawable.imagedefault_small);
		((TextView) view.findViewById(R.id.home_menu_title)).setText(item.getTitle());
	}
}
