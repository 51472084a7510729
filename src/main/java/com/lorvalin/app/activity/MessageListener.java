/*
 * Turns the messages answer into list rows. Each object in the result array becomes a map of its
 * title, content and date strings. The maps are kept on the activity and bound through a
 * SimpleAdapter. An error or an empty result goes to the activity's status view instead.
 */
package com.lorvalin.app.activity;

import android.view.View;
import android.widget.SimpleAdapter;

import com.lorvalin.app.R;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Lists the user's messages (title, content, date), or says why there are none. */
final class MessageListener implements ResponseListener {

	/**
	 * These serve both as the map keys and as the adapter's source keys, matched by position to
	 * the three view ids.
	 */
	private static final String[] FIELDS = { "title", "content", "date" };
	final MessageActivity activity;

	MessageListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestResult(ApiResponse response, int requestAction) {
		// No views are touched once the screen is finishing.
		if (activity.isFinishing()) {
			return;
		}
		activity.dismissProgressDialog();
		if (response.hasError()) {
			activity.showStatus(response.getErrorMessage(), true);
			return;
		}
		SafeJsonArray result = response.getData().getSafeJSONArray("result");
		// A new list is built for each answer, so a repeated request replaces the messages instead
		// of appending to them.
		activity.messages = new ArrayList<Map<String, String>>();
		for (int i = 0; i < result.length(); i++) {
			JsonObjectWrapper item = result.getSafeJSONObject(i);
			Map<String, String> message = new HashMap<String, String>();
			for (String field : FIELDS) {
				message.put(field, item.optString(field));
			}
			activity.messages.add(message);
		}
		if (activity.messages.isEmpty()) {
			activity.showStatus(activity.getString(R.string.me_no_message), false);
			return;
		}
		// The status text is hidden and the list shown only when at least one message was read.
		activity.findViewById(R.id.error_textView).setVisibility(View.GONE);
		activity.messageListView.setVisibility(View.VISIBLE);
		activity.messageListView.setAdapter(new SimpleAdapter(activity, activity.messages, R.layout.me_message_item,
				FIELDS, new int[] { R.id.message_title, R.id.message_content, R.id.message_date }));
	}
}
