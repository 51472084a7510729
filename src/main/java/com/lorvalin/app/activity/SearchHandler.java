package com.lorvalin.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorvalin.app.bean.Country;
import com.lorvalin.app.bean.SkuData;

import java.util.List;

/**
 * Puts {@link SearchActivity}'s answers on screen: 1000 the associated keywords in place of the
 * history, 2000 the hot words (their label shown while there are any).
 */
class SearchHandler extends Handler {

	private final SearchActivity activity;

	SearchHandler(SearchActivity activity) {
		// The main looper lets the screen's views be touched from messages sent off other threads.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		// Answers arriving while the screen closes are dropped.
		if (activity.isFinishing()) {
			return;
		}
		// The associated words take the history's place, so its label and clear button are hidden.
		if (msg.what == 1000) {
			activity.historyLabel.setVisibility(View.GONE);
			activity.clearHistoryButton.setVisibility(View.GONE);
			activity.setItems((List<Country>) msg.obj);
		} else if (msg.what == 2000) {
			// For 2000, obj must be a non-null List of SkuData, since isEmpty is called on it.
			List<SkuData> words = (List<SkuData>) msg.obj;
			activity.hotAdapter.setData(words);
			activity.hotLabel.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}
}
