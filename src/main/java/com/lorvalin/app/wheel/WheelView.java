/*
 * Rebuilds its rows from the adapter whenever the adapter, the current item or the visible count
 * changes, centring the current item. Touch moves turn vertical drags into whole-row steps of the
 * current item, clamped to the adapter's range.
 */
package com.lorvalin.app.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.lorvalin.app.wheel.adapter.WheelAdapter;

/** A picker wheel: the middle row is the current item; dragging up or down moves by one row per row height. */
public class WheelView extends LinearLayout {

	private WheelAdapter<?> adapter;
	/**
	 * An odd count puts the current item in the middle row; an even count puts it just below the
	 * middle.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showRows();
	}

	public void setViewAdapter(WheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		showRows();
	}

	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			showRows();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int rowHeight = rowHeight();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging up makes the difference positive and moves to later items. With 40dp rows
			// at density 2 (80px), a 170px drag gives 2 steps, and lastY moves by 160, so the 10px
			// remainder carries into the next move.
			int steps = (int) ((lastY - event.getY()) / rowHeight);
			if (steps != 0) {
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps)));
				lastY -= steps * rowHeight;
			}
		}
		return adapter != null;
	}

	private int rowHeight() {
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	private void showRows() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = 0; i < visibleItems; i++) {
			addView(adapter.getItem(first + i, first + i == currentItem, rowHeight()));
		}
	}
}
