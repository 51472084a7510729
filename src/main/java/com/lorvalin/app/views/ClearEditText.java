/*
 * Watches its own text to show or hide the right compound drawable, and onTouchEvent uses that
 * drawable's presence to spot a clear tap.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lorvalin.app.R;

/** An input field with a clear button at its right end, shown while it holds text; a tap on it empties the field. */
public class ClearEditText extends EditText implements TextWatcher {

	private final Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(R.drawable.search_clear);
		// setCompoundDrawables draws a drawable at the bounds it already has, so these are set to
		// its intrinsic size once.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		addTextChangedListener(this);
		showClear(false);
	}

	private void showClear(boolean show) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged, so only the right slot
		// changes.
		setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A lift clears only while the icon shows and x lies within the icon's width left of the
		// right padding. For example, width 500, padding 20 and icon 40 give x >= 440.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		showClear(s.length() > 0);
	}
}
