/*
 * Lists logistics companies and acts as a SectionIndexer over their index letters. The constructor
 * scans the list once and records each distinct letter together with the position where it first
 * appears. getView shows a letter header only at those first positions, and the section methods
 * map between sections and positions through the same two lists. Row taps carry the company in the
 * row's tag to the CompanySelectListener.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.LogisticsCompany;

import java.util.ArrayList;
import java.util.List;

/**
 * The logistics companies, grouped under their index letters (the sections the side bar jumps to); the first row of
 * a section shows its letter, the chosen company is marked.
 */
public class CompanyListAdapter extends BaseListAdapter<LogisticsCompany> implements SectionIndexer, View.OnClickListener {

	/**
	 * Holds the distinct index letters in order of first appearance; starts holds the matching
	 * first positions at the same indices.
	 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> starts = new ArrayList<Integer>();
	private CompanySelectListener listener;

	@SuppressWarnings("unchecked")
	public CompanyListAdapter(Context context, List companies) {
		super(context);
		setData(companies);
		// Only the first company of each letter is recorded, so a letter's companies must sit next
		// to each other for the headers to fit. For example, letters A, A, B, C give sections [A,
		// B, C] and starts [0, 2, 3].
		for (int i = 0; i < items.size(); i++) {
			String index = items.get(i).getIndex();
			if (!sections.contains(index)) {
				sections.add(index);
				starts.add(i);
			}
		}
	}

	public void setOnCompanySelectListener(CompanySelectListener listener) {
		this.listener = listener;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// The section is clamped into the range of starts. With starts [0, 2, 3], section -1 gives
		// 0, and section 7 gives 3.
		return starts.get(Math.max(0, Math.min(section, starts.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		// Looks up the row's letter in sections; a company with letter B at position 2 gives
		// section 1.
		return sections.indexOf(items.get(position).getIndex());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : layoutInflater.inflate(R.layout.item_logistics_company, parent, false);
		LogisticsCompany company = getItem(position);
		TextView letter = (TextView) view.findViewById(R.id.company_index);
		letter.setText(company.getIndex());
		// The header shows only on the first row of each section, so with starts [0, 2, 3] only
		// rows 0, 2 and 3 show a letter.
		letter.setVisibility(starts.contains(position) ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.company_name)).setText(company.getName());
		view.findViewById(R.id.company_selected).setVisibility(company.isSelected() ? View.VISIBLE : View.GONE);
		View row = view.findViewById(R.id.company_row);
		// The tag carries the company to onClick, where the adapter itself serves as the single
		// listener for all rows.
		row.setTag(company);
		row.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onCompanySelected((LogisticsCompany) v.getTag());
		}
	}
}
