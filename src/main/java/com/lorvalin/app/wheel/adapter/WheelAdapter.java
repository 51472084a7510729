/*
 * Makes a fresh centred TextView for each row WheelView asks for. It shows the array item at that
 * index, or nothing for indexes outside the array, as happens above the first item and below the
 * last.
 */
package com.lorvalin.app.wheel.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lorvalin.app.R;

/** The rows of a WheelView over an array; rows outside the array stay blank. */
public class WheelAdapter<T> {

	private final Context context;
	private final T[] items;

	public WheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public TextView getItem(int index, boolean current, int height) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setHeight(height);
		row.setText(index >= 0 && index < items.length ? String.valueOf(items[index]) : "");
		row.setTextColor(context.getResources().getColor(current ? R.color.shell_text_dark : R.color.shell_text_light));
		// The current row is larger (18 against 15) and uses the dark colour.
		row.setTextSize(current ? 18 : 15);
		return row;
	}
}
