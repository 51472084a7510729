/*
 * Sections are rebuilt on each notifyDataSetChanged from runs of equal codes in item order, so the
 * items must already be sorted by code for each letter to appear once. bindView uses the sections
 * to show the letter header only on a section's first row. It either lays out a hot group's names
 * as tappable children or binds a single brand. Each brand tap goes through onBrandClick, which
 * toggles the selection in select mode and otherwise opens BrandListActivity.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.BrandListActivity;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.bean.CountryRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The brands A-Z, grouped by their code (a letter, or the hot group): an entry holding sub items
 * (the hot group) shows them in one row, any other entry is one brand. Its sections are the codes
 * in order, for the pinned header and the side bar. Tapping a brand opens its goods list; in select
 * mode it selects the brand instead (tapped again: none).
 */
public class BrandAdapter extends BaseListAdapter<Country> implements SectionIndexer {

	private final boolean showTitle;
	private final boolean selectMode;
	private String selectedId = "";
	/**
	 * sections[i] is a code and sectionStarts[i] is the row where its run begins; the two lists
	 * are filled together and stay the same length.
	 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> sectionStarts = new ArrayList<Integer>();

	/** from names the calling page. */
	public BrandAdapter(Context context, List<Country> brands, boolean showTitle, boolean selectMode, String from) {
		super(context);
		this.showTitle = showTitle;
		this.selectMode = selectMode;
		setData(brands);
	}

	public String getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId == null ? "" : selectedId;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		sections.clear();
		sectionStarts.clear();
		for (int i = 0; i < items.size(); i++) {
			String code = String.valueOf(items.get(i).getCode());
			// A new section starts only when the code differs from the previous row's; e.g. codes
			// A, A, B, A give sections A, B, A starting at 0, 2, 3.
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(code)) {
				sections.add(code);
				sectionStarts.add(i);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// A section past the end maps to getCount(), one past the last row.
		return section < sectionStarts.size() ? sectionStarts.get(section) : getCount();
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Walks to the last section starting at or before the position; e.g. starts 0, 2, 3 and
		// position 2 give section 1. An empty list gives 0.
		while (section + 1 < sectionStarts.size() && sectionStarts.get(section + 1) <= position) {
			section++;
		}
		return section;
	}

	@Override
	protected View createView(LayoutInflater inflater, Country item, int position) {
		return inflater.inflate(R.layout.item_brand, null);
	}

	@Override
	protected void bindView(View view, final Country item, int position) {
		TextView title = (TextView) view.findViewById(R.id.contactitem_catalog);
		title.setText(item.getCode());
		// Position 2 with starts 0, 2, 3 maps to section 1, which starts at 2, so its header
		// shows; position 1 maps to section 0, which starts at 0, so it is hidden.
		title.setVisibility(showTitle && getPositionForSection(getSectionForPosition(position)) == position
				? View.VISIBLE : View.GONE);
		TextView name = (TextView) view.findViewById(R.id.brand_name);
		ViewGroup hotLayout = (ViewGroup) view.findViewById(R.id.brand_hot_layout);
		// A recycled row may still hold hot names from an earlier bind, so they are cleared each
		// time.
		hotLayout.removeAllViews();
		// Only single brands get the check mark; a hot group row never shows it.
		view.findViewById(R.id.brand_check).setVisibility(selectMode && item.getSubItems() == null
				&& TextUtils.equals(selectedId, item.getId()) ? View.VISIBLE : View.GONE);
		if (item.getSubItems() != null) {
			name.setVisibility(View.GONE);
			// The group row itself is not tappable; only the hot names inside it are.
			view.setOnClickListener(null);
			for (final CountryRegion hot : item.getSubItems()) {
				TextView hotName = (TextView) LayoutInflater.from(context).inflate(R.layout.item_brand_hot, hotLayout, false);
				hotName.setText(hot.getName());
				hotName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBrandClick(hot.getId(), hot.getName());
					}
				});
				hotLayout.addView(hotName);
			}
			return;
		}
		name.setVisibility(View.VISIBLE);
		name.setText(item.getName());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBrandClick(item.getId(), item.getName());
			}
		});
	}

	private void onBrandClick(String id, String name) {
		if (selectMode) {
			// Tapping the selected brand again clears the selection to "". setSelectedId notifies,
			// so the rows are bound again and the mark moves.
			setSelectedId(TextUtils.equals(selectedId, id) ? "" : id);
			return;
		}
		Intent intent = new Intent(context, BrandListActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a BrandListActivity already in the task and hands it
		// the new extras through onNewIntent, instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("content", name);
		intent.putExtra("brandId", id);
		context.startActivity(intent);
	}
}
