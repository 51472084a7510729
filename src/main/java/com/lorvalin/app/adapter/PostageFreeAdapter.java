/*
 * Fetches the user's free-postage cards and lists them, acting as its own response listener. load
 * sends one request when the network is up. onRequestResult either toasts the server message or
 * copies each object of the data's "list" array into a new list and hands it to setData. Each card
 * row is filled from the card's name, rule, begin and end times, and status.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's free-postage cards (coupon/postageCards), loaded by the adapter itself: a row
 * each with its name, rule, validity and state; without cards the list's empty text shows.
 */
public class PostageFreeAdapter extends BaseListAdapter<JsonObjectWrapper> implements ResponseListener {

	public PostageFreeAdapter(Context context, ListView listView) {
		super(context);
		// The empty view is looked up in the list's parent, so the ListView must already sit in a
		// layout that contains postage_free_empty.
		listView.setEmptyView(((View) listView.getParent()).findViewById(R.id.postage_free_empty));
	}

	public void load() {
		// Offline, load does nothing: no request is sent, no toast shows, and the current cards
		// stay.
		if (NetworkUtils.isNetworkAvailable()) {
			ApiClient.request("coupon/postageCards", null, 1, this);
		}
	}

	/**
	 * refresh is simply another load; the old cards stay until a new result replaces them.
	 */
	public void refresh() {
		load();
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// On error the cards already shown are kept.
		if (response.hasError()) {
			NetworkUtils.showToast(response.getMessage());
			return;
		}
		// A fresh list replaces the old one rather than being appended to, so a refresh never
		// duplicates cards; an empty "list" leaves no rows.
		List<JsonObjectWrapper> cards = new ArrayList<JsonObjectWrapper>();
		SafeJsonArray list = response.getData().getSafeJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			cards.add(list.getSafeJSONObject(i));
		}
		setData(cards);
	}

	@Override
	protected View createView(LayoutInflater inflater, JsonObjectWrapper item, int position) {
		return inflater.inflate(R.layout.item_postage_card, null);
	}

	@Override
	protected void bindView(View view, JsonObjectWrapper card, int position) {
		((TextView) view.findViewById(R.id.postage_card_name)).setText(card.optString("name"));
		((TextView) view.findViewById(R.id.postage_card_rule)).setText(card.optString("rule"));
		((TextView) view.findViewById(R.id.postage_card_time)).setText(
				context.getString(R.string.postage_card_valid, card.optString("beginTime"), card.optString("endTime")));
		// Any status other than USABLE is drawn as expired, and the row is disabled.
		boolean usable = "USABLE".equals(card.optString("status"));
		TextView state = (TextView) view.findViewById(R.id.postage_card_state);
		state.setText(usable ? R.string.postage_card_usable : R.string.postage_card_expired);
		view.setEnabled(usable);
	}
}
