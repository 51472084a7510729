/*
 * Inflates one grid cell per category from item_type_grid. bindView fills it with the category's
 * name and its image, loaded by ImageLoader with category_image_default as the placeholder.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.CategoryInfo;
import com.lorvalin.app.util.ImageLoader;

/** The first-level categories as a grid: each its image and name. */
public class TypeGridAdapter extends BaseListAdapter<CategoryInfo> {

	public TypeGridAdapter(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater, CategoryInfo item, int position) {
		// Inflated with a null parent, so the root layout parameters in the XML are not applied to
		// the cell.
		return inflater.inflate(R.layout.item_type_grid, null);
	}

	@Override
	protected void bindView(View view, CategoryInfo item, int position) {
		ImageLoader.displayImage(item.getImage(), (ImageView) view.findViewById(R.id.type_image), R.drawable.category_image_default);
		((TextView) view.findViewById(R.id.type_name)).setText(item.getName());
	}
}
