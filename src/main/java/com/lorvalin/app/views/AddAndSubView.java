/*
 * Child views exist only after initView has inflated them, so setCount and setEnable need initView
 * first. Clicks step the count by one, and the step is kept only inside 1 to maxCount. The
 * listener hears only click changes.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;

/** A count between 1 and a maximum, changed by its minus and plus buttons. */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {

	public interface OnCountChangeListener {
		void onCountChanged(int count);
	}

	private TextView subView, addView, countText;
	private int count = 1;
	/**
	 * setMaxCount does not lower a count that is already above the new limit; only later clicks
	 * respect it.
	 */
	private int maxCount = Integer.MAX_VALUE;
	private OnCountChangeListener listener;

	public AddAndSubView(Context context) {
		super(context);
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView() {
		// Clearing the children first means a second initView call does not add a second set of
		// buttons.
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(R.layout.view_add_and_sub, this, true);
		subView = (TextView) findViewById(R.id.count_sub);
		addView = (TextView) findViewById(R.id.count_add);
		countText = (TextView) findViewById(R.id.count_text);
		subView.setOnClickListener(this);
		addView.setOnClickListener(this);
		setCount(count);
	}

	public void setOnCountChangeListener(OnCountChangeListener listener) {
		this.listener = listener;
	}

	public void setEnable(boolean enable) {
		subView.setEnabled(enable);
		addView.setEnabled(enable);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * Neither bound is checked here, and the listener is not called; only onClick does both.
	 */
	public void setCount(int count) {
		this.count = count;
		countText.setText(String.valueOf(count));
	}

	public int getCount() {
		return count;
	}

	@Override
	public void onClick(View v) {
		// Any view that is not the plus button counts as minus, so minus at count 1 gives 0, which
		// is ignored.
		int next = v == addView ? count + 1 : count - 1;
		if (next < 1 || next > maxCount) {
			return;
		}
		setCount(next);
		if (listener != null) {
			listener.onCountChanged(next);
		}
	}
}
