package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** The sub-category names of the category panel, one a row; a tapped row tells the listener its position. */
public class BannerHandler extends BaseListAdapter<String> {

	/** Told which sub-category row was tapped. */
	public interface OnSubTypeClickListener {
		void onSubTypeClick(int position);
	}

	private OnSubTypeClickListener listener;

	/**
	 * A null list gives an empty panel.
	 */
	public BannerHandler(Context context, List<String> names) {
		super(context);
		setData(names);
	}

	public void setOnSubTypeClickListener(OnSubTypeClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater, String item, int position) {
		// The layout's root must be a TextView, as bindView casts it.
		return inflater.inflate(com.lorvalin.app.R.layout.item_sub_type, null);
	}

	@Override
	protected void bindView(View view, String item, final int position) {
		((TextView) view).setText(item);
		// A new listener on each bind, so a reused row reports the position it shows now.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before a listener is set are ignored.
				if (listener != null) {
					listener.onSubTypeClick(position);
				}
			}
		});
	}
}
