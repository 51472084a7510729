/*
 * Draws a section header over the top of the list after the rows are drawn, taking its text from
 * the adapter's SectionIndexer for the first visible row. The header view is inflated by
 * setHeaderLayout but never added as a child; dispatchDraw measures, lays out and draws it by
 * hand, and only after setmHeaderViewVisible(true) has been called.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * ListView pinning the header of the section at its top. The adapter names the sections as a
 * SectionIndexer; the next section's first row pushes the pinned header up.
 */
public class MyListView extends ListView {

	private View headerView;
	private TextView headerText;
	private boolean headerVisible;
	/**
	 * Null until setColor is called; kept so a colour set before the header exists is applied when
	 * the header is inflated.
	 */
	private Integer headerColor;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Pinned header from layoutId; its textId view shows the section name. */
	public void setHeaderLayout(Context context, int layoutId, int textId) {
		headerView = LayoutInflater.from(context).inflate(layoutId, this, false);
		headerText = (TextView) headerView.findViewById(textId);
		if (headerColor != null) {
			headerText.setTextColor(headerColor);
		}
		invalidate();
	}

	public void initHeaderView(Context context, int layoutId, int textId) {
		setHeaderLayout(context, layoutId, textId);
	}

	public void setSectionHeader(Context context, int layoutId, int textId) {
		setHeaderLayout(context, layoutId, textId);
	}

	/** Text colour of the pinned header. */
	public void setColor(int color) {
		headerColor = color;
		if (headerText != null) {
			headerText.setTextColor(color);
		}
	}

	public void setmHeaderViewVisible(boolean visible) {
		headerVisible = visible;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		// addHeaderView wraps the adapter, so the wrapped one is unwrapped to find the
		// SectionIndexer, and header rows are subtracted from the position.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (!headerVisible || headerView == null || !(adapter instanceof SectionIndexer) || position < 0
				|| position >= adapter.getCount() || getChildCount() == 0) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		int section = indexer.getSectionForPosition(position);
		Object[] sections = indexer.getSections();
		if (sections == null || section < 0 || section >= sections.length) {
			return;
		}
		headerText.setText(String.valueOf(sections[section]));
		headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = headerView.getMeasuredHeight();
		headerView.layout(0, 0, getWidth(), height);
		int offset = 0;
		View next = getChildAt(1);
		// When the next section starts at the row below and that row's top has come within the
		// header's height, the header is pushed up: height 40 and top 25 give offset -15.
		if (next != null && indexer.getPositionForSection(section + 1) == position + 1 && next.getTop() < height) {
			offset = next.getTop() - height;
		}
		int saved = canvas.save();
		canvas.translate(0, offset);
		headerView.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
