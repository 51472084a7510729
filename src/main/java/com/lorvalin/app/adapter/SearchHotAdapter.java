package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.SkuData;

/** The hot search words as a grid (each a SkuData: index and word); a tapped word goes to the listener. */
public class SearchHotAdapter extends BaseListAdapter<SkuData> {

	/** Told of the hot word tapped. */
	public interface OnKeywordClickListener {
		void onHotKeywordClick(String hotWord);
	}

	private OnKeywordClickListener listener;

	public SearchHotAdapter(Context context) {
		super(context);
	}

	public void setOnKeywordClickListener(OnKeywordClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected View createItemView(LayoutInflater inflater, SkuData item, int position) {
		// Inflated without a parent, so the root's layout params are dropped; bindItemView casts
		// the root to TextView, so item_search_hot's root must be one.
		return inflater.inflate(R.layout.item_search_hot, null);
	}

	@Override
	protected void bindItemView(View view, final SkuData item, int position) {
		((TextView) view).setText(item.getSkuDesc());
		// The click is set again on every bind so that a recycled view reports the word it now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHotKeywordClick(item.getSkuDesc());
				}
			}
		});
	}
}
