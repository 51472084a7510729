/*
 * Each row is a text view that shows the category name and is marked selected when its
 * CategoryInfo is. The fragment argument is passed in but not stored.
 */
package com.lorvalin.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.CategoryInfo;

/** The first-level categories of {@link CategorySortFragment2}'s left list; the selected one stands out. */
class SortTypeAdapter extends ItemAdapter<CategoryInfo> {

	SortTypeAdapter(CategorySortFragment2 fragment, Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater, CategoryInfo item, int position) {
		// With a null root, the layout's own root layout attributes are not applied at inflation.
		return inflater.inflate(R.layout.item_sort_type, null);
	}

	@Override
	protected void bindView(View view, CategoryInfo item, int position) {
		((TextView) view).setText(item.getName());
		// Selection comes from the item itself, so changing the highlighted category means
		// changing the CategoryInfo flags and then binding the rows again.
		view.setSelected(item.isSelected());
	}
}
