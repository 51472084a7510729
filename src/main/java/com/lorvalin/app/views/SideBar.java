/*
 * Draws a column of index letters in equal slots and maps a touch's height to one of them. On down
 * or move, the letter is shown in the prompt view and the list jumps to the first section whose
 * name starts with that letter. Any other action hides the prompt. The sections come from the set
 * indexer if there is one, else from the list's adapter, unwrapped from a header wrapper, when it
 * implements SectionIndexer.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Index bar beside a sectioned list: its letters top to bottom. Touching a letter shows it in the
 * prompt text and moves the list to the first row of the section whose name starts with it. The
 * sections come from the indexer set, else from the list's adapter (a SectionIndexer).
 */
public class SideBar extends View {

	/**
	 * Empty until setChars; while it is empty, drawing and touch handling do nothing.
	 */
	private char[] chars = new char[0];
	private TextView promptView;
	private ListView listView;
	private SectionIndexer indexer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12sp converted to pixels using the user's font scale.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setChars(char[] chars) {
		this.chars = chars;
	}

	public void setTextView(TextView promptView) {
		this.promptView = promptView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setSectionIndexter(SectionIndexer indexer) {
		this.indexer = indexer;
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chars.length == 0) {
			return;
		}
		float height = (float) getHeight() / chars.length;
		for (int i = 0; i < chars.length; i++) {
			// Each letter's baseline sits a quarter slot above its slot's bottom: with 26 letters
			// on 520px the slot is 20, and letter 0 is drawn at y 15.
			canvas.drawText(String.valueOf(chars[i]), getWidth() / 2f, height * (i + 1) - height / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (chars.length == 0) {
			return false;
		}
		// Touch y as a share of the height picks the slot: y 130 on 520px with 26 letters gives 6.
		// The clamp keeps drags above or below the bar on the first or last letter.
		int index = (int) (event.getY() / getHeight() * chars.length);
		index = Math.max(0, Math.min(chars.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showLetter(chars[index]);
			break;
		default:
			if (promptView != null) {
				promptView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		return true;
	}

	private void showLetter(char letter) {
		if (promptView != null) {
			promptView.setText(String.valueOf(letter));
			promptView.setVisibility(View.VISIBLE);
		}
		if (listView == null) {
			return;
		}
		SectionIndexer sectionIndexer = indexer;
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (sectionIndexer == null && adapter instanceof SectionIndexer) {
			sectionIndexer = (SectionIndexer) adapter;
		}
		Object[] sections = sectionIndexer == null ? null : sectionIndexer.getSections();
		for (int i = 0; sections != null && i < sections.length; i++) {
			String name = String.valueOf(sections[i]);
			if (name.length() > 0 && name.charAt(0) == letter) {
				// Section positions count adapter rows only, so the list's header views are added
				// to reach the matching list row.
				listView.setSelection(sectionIndexer.getPositionForSection(i) + listView.getHeaderViewsCount());
				return;
			}
		}
	}
}
