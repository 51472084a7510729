package com.lorvalin.view.selectcity;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvalin.app.wheel.WheelView;
import com.lorvalin.app.wheel.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/** One column of the pickers: a {@link WheelView} over a list; the row a drag stops on is reported. */
public class ScrollerNumberPicker extends WheelView {

	public interface OnSelectListener {
		void endSelect(int id, String text);
	}

	private List<?> data = new ArrayList<Object>();
	private OnSelectListener listener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the rows (their text) from the first one. */
	public void setData(List<?> data) {
		// A null list becomes an empty one, so data.get in setCurrentItem never meets null.
		this.data = data == null ? new ArrayList<Object>() : data;
		// The adapter gets an array copy, so later changes to the list show only after another
		// setData.
		setViewAdapter(new WheelAdapter<Object>(getContext(), this.data.toArray()));
	}

	/** Puts the row in the middle without reporting it. */
	public void setDefault(int index) {
		// Calls the superclass directly and skips the override below, so no listener hears this
		// change.
		super.setCurrentItem(index);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void setCurrentItem(int index) {
		int before = getCurrentItem();
		super.setCurrentItem(index);
		// Silent when the row did not change. The text passed on is String.valueOf of that row's
		// item.
		if (listener != null && getCurrentItem() != before) {
			listener.endSelect(getCurrentItem(), String.valueOf(data.get(getCurrentItem())));
		}
	}
}
